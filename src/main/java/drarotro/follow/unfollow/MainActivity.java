package drarotro.follow.unfollow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.tasks.ITaskCompleted;
import drarotro.follow.unfollow.tasks.LoginTask;
import drarotro.follow.unfollow.util.MyPreferences;

/**
 * The launcher: the login form. A saved user who has not logged out goes straight on to the home
 * screen, unless the screen was opened with "isLogout".
 */
public class MainActivity extends AppCompatActivity implements ITaskCompleted {

    private MyPreferences mPrefs;
    private EditText username, password;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = MyPreferences.getInstance(this);
        if (!getIntent().getBooleanExtra("isLogout", false) && !MyPreferences.getLoggedOut()
                && !mPrefs.getUserName().isEmpty()) {
            startActivity(new Intent(this, ActivityHome.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrefs.setUserName(username.getText().toString().trim());
                mPrefs.setPassword(password.getText().toString());
                loginButton.setEnabled(false);
                new LoginTask("login", "", MainActivity.this, null, mPrefs, getApplicationContext()).execute();
            }
        });
    }

    /**
     * LoginTask hands its client on whether or not the login went through; only a successful one
     * was made the application's client.
     */
    @Override
    public void onTaskCompleted(String message, String status, Instagram4Android instagram4Android) {
        if (AnalyticsApplication.getInstagram4Android() == instagram4Android) {
            MyPreferences.setLoggedOut(false);
            startActivity(new Intent(this, ActivityHome.class));
            finish();
        } else {
            MyPreferences.setLoggedOut(true);
            loginButton.setEnabled(true);
            AnalyticsApplication.showShortToast(this, getString(R.string.login_failed));
        }
    }
}
