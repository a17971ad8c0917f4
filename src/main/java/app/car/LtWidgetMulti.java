package app.car;

// Four-button variant of LtWidget.
public class LtWidgetMulti extends LtWidget {
}
