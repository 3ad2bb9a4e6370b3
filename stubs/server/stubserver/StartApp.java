// Start example, not a test: the host's part under Robolectric, through the tests' TestSupport.
// It starts the backend stand-in, grants the permissions the app asks for, turns location on with
// a fix, binds LocationUpdatesService, opens the launcher (MainActivity) and prints what the
// screen shows. Run it with the README's start command.
package stubserver;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = TestSupport.newServer();
        TestSupport.grantAll();
        TestSupport.giveFix();
        TestSupport.bindLocationService();

        Activity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("== " + ((AppCompatActivity) activity).getSupportActionBar().getTitle() + " ==");
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view.isClickable() ? "button: " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
