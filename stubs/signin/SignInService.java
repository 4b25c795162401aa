// Stand-in for the sign-in service (the social platforms' sign-in): answers with a social account for the configured identity.
package signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elvelix.social.entities.SocialAccount;
import com.elvelix.social.entities.SocialError;

public class SignInService {
    public interface Callback {
        void onSuccess(SocialAccount account);

        void onError(SocialError error);
    }

    private static String name = System.getProperty("signin.name", "Demo User");
    private static String email = System.getProperty("signin.email", "demo@example.com");

    /** The identity that the next sign-in answers with; a null email makes the user cancel. */
    public static void configure(String name, String email) {
        SignInService.name = name;
        SignInService.email = email;
    }

    public static void signIn(Activity activity, int platform, Callback callback) {
        String name = SignInService.name;
        String email = SignInService.email;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (email == null) {
                SocialError error = new SocialError();
                error.setErrorCode(1);
                error.setErrorMsg("sign-in cancelled");
                callback.onError(error);
                return;
            }
            SocialAccount account = new SocialAccount();
            account.setPlatform(platform);
            account.setNickname(name);
            account.setEmail(email);
            account.setAvatarUrl("");
            account.setAccessToken("token-" + Integer.toHexString((email + platform).hashCode()));
            callback.onSuccess(account);
        });
    }

    /** The stand-in answers without activity results, so there is nothing to take here. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
