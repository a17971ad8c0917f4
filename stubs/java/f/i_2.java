package f;

import android.app.Activity;

/** Stand-in for the shrunk activity base class: the app uses only framework Activity members. */
public class i_2 extends Activity {
}
