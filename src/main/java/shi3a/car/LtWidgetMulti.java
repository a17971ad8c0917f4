package shi3a.car;

// Four-button variant of LtWidget.
public class LtWidgetMulti extends LtWidget {
}
