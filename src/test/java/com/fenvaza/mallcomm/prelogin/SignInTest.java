/*
 * Drives the pre-login screens end to end under Robolectric against CentreServer, which is started
 * before every test. Each test builds an activity, clicks its buttons, then follows the intent it
 * starts into the next activity. Navigation is read from the shadow's queue of started intents,
 * which nextStarted polls through waitFor so that requests to the server can complete in the
 * background. Session, ProfilePreferences and AppState are shared singletons that outlive a test,
 * so startServer clears the session email and signOut wipes the stored login and the in-memory
 * profile and account; tests that need a stored login create one with RequestBuilder.saveLogin.
 */
package com.fenvaza.mallcomm.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.ProfilePreferences;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.Policies.Policy;
import com.fenvaza.mallcomm.Policies.PolicyActivity;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.model.Account;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.prelogin.fields.CheckboxField;
import com.fenvaza.mallcomm.prelogin.fields.Field;
import com.fenvaza.mallcomm.prelogin.fields.FieldView;
import com.fenvaza.mallcomm.prelogin.fields.RegistrationFields;
import com.fenvaza.mallcomm.prelogin.intro.IntroActivity;
import com.fenvaza.mallcomm.prelogin.intro.RegisterPromptActivity;
import com.fenvaza.mallcomm.prelogin.login.CheckEmailActivity;
import com.fenvaza.mallcomm.prelogin.login.LoginActivity;
import com.fenvaza.mallcomm.prelogin.login.RegisterActivity;
import com.fenvaza.mallcomm.prelogin.splash.SplashActivity;
import com.fenvaza.mallcomm.session.Session;
import com.fenvaza.mallcomm.sso.SsoLoginActivity;
import com.fenvaza.mallcomm.sso.SsoManager;
import com.hbb20.CountryCodePicker;
import com.mallcommapp.savills.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.CentreServer;

/** Sign-in against the server replacement: splash, intro, email check, login, policies. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Accounts the server is expected to already know; the tests sign in to them with passwords
     * written inline.
     */
    private static final String ALEX = "alex.morgan@example.com";
    private static final String SAM = "sam.patel@corner-coffee.example.com";

    @Before
    public void startServer() {
        CentreServer.start();
        Session.getInstance().setEmail("", false);
        signOut();
    }

    /** Runs the main looper until the condition holds; background calls to the server finish meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline: once it passes, the assertion fails the test with "timed out"
        // instead of letting the loop spin forever.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the main looper delivers callbacks that background threads have posted, such
            // as server responses. The 20 ms sleep gives those threads time to run between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so the lambda keeps what
     * it got in a one-element array rather than calling it twice. The array is needed because a
     * lambda can only write captured state through an object.
     */
    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String started(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    /**
     * Clearing only the preferences would leave the old profile in memory, so the in-memory
     * profile and account are also replaced with empty ones.
     */
    private static void signOut() {
        ProfilePreferences.getInstance().clear();
        AppState.getInstance().profile = new UserProfile();
        AppState.getInstance().account = new Account();
    }

    @Test
    public void loginShowsTheServersErrorForAWrongPasswordThenAsksForTheTermsAndSignsIn() {
        // Marks SAM as a registered email, the state the email check leaves behind before it opens
        // the login screen.
        Session.getInstance().setEmail(SAM, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.prelogin_password);
        password.setText("Coffee2");
        login.findViewById(R.id.prelogin_continue).performClick();
        // The sign-in request runs in the background, so the error dialog only appears after
        // waitFor has pumped the looper.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(error).getMessage().toString().startsWith("The email or password is not right."));
        // A refused password must leave nothing stored as a login.
        assertFalse(ProfilePreferences.getInstance().isLoggedIn());

        password.setText("Coffee2!");
        login.findViewById(R.id.prelogin_continue).performClick();
        // With the right password, this account still has terms to accept, so login opens
        // PolicyActivity first. By then the profile id, account and credentials have already been
        // saved, as the next assertions check.
        Intent terms = nextStarted(login);
        assertEquals(PolicyActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(2, RequestBuilder.getProfileId());
        assertEquals(20, AppState.getInstance().account.accountId);
        assertEquals(SAM, ProfilePreferences.getInstance().getEmail());
        assertEquals("Coffee2!", ProfilePreferences.getInstance().getPassword());
        // Feeding RESULT_OK back, as if the terms had been accepted, lets the login go on to
        // MainActivity and finish itself.
        shadowOf(login).receiveResult(terms, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void theEmailCheckGoesToLoginOrRegistration() {
        CheckEmailActivity check = Robolectric.buildActivity(CheckEmailActivity.class).setup().get();
        EditText email = check.findViewById(R.id.prelogin_email);
        // An empty field is refused locally: the error is set and nothing is started.
        check.findViewById(R.id.prelogin_continue).performClick();
        assertEquals(check.getString(R.string.error_invalid_email), email.getError().toString());
        assertNull(shadowOf(check).getNextStartedActivity());

        // The surrounding spaces are trimmed but the letter case is kept, as the stored session
        // email shows.
        email.setText(" Alex.Morgan@example.com ");
        check.findViewById(R.id.prelogin_continue).performClick();
        assertEquals(LoginActivity.class.getName(), started(check));
        assertTrue(Session.getInstance().isRegistered());
        assertEquals("Alex.Morgan@example.com", Session.getInstance().getEmail());

        // An email the server does not know leads to registration and clears the registered flag.
        email.setText("new.shopper@example.com");
        check.findViewById(R.id.prelogin_continue).performClick();
        assertEquals(RegisterActivity.class.getName(), started(check));
        assertFalse(Session.getInstance().isRegistered());
    }

    @Test
    public void anSsoEmailSignsInAtTheProviderAndReachesTheMainScreenAgainAfterSigningOut() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash must run first, and waitFor then holds until SsoManager treats the address as
        // an SSO email, before any email is typed.
        assertEquals(IntroActivity.class.getName(), started(splash));
        waitFor(() -> SsoManager.getInstance().isSsoEmail("jo@sso.example.com"));
        // Later passes find the profile that the first made; it has no password, so the intro
        // sends it through the email check to the provider again rather than to login.
        for (int pass = 0; pass < 3; pass++) {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            intro.findViewById(R.id.prelogin_continue).performClick();
            Intent next = nextStarted(intro);
            assertEquals(CheckEmailActivity.class.getName(), next.getComponent().getClassName());
            // The email check is built from the intent the intro started, so it receives whatever
            // extras the intro passed.
            CheckEmailActivity check = Robolectric.buildActivity(CheckEmailActivity.class, next).setup().get();
            ((EditText) check.findViewById(R.id.prelogin_email)).setText("jo@sso.example.com");
            check.findViewById(R.id.prelogin_continue).performClick();
            // For an SSO address, the email check opens SsoLoginActivity instead of the login
            // screen. That activity's own next intent carries the provider URL.
            ActivityController<SsoLoginActivity> sso = Robolectric.buildActivity(SsoLoginActivity.class, nextStarted(check)).setup();
            // The provider's page, which the browser shows, signs the user in.
            new URL(nextStarted(sso.get()).getDataString()).openStream().close();
            // Pausing and resuming mimics coming back from the browser. After that, the email
            // check is expected to open MainActivity.
            sso.pause().resume();
            assertEquals(MainActivity.class.getName(), started(check));
            assertEquals("jo@sso.example.com", ProfilePreferences.getInstance().getEmail());
            // The stored login must also work for a direct API request, not only for the screens.
            assertTrue(Api.accounts.authProfile().execute().isSuccess());
            // Signing out between passes makes the next pass start from the intro, with the
            // profile the previous pass left on the server.
            signOut();
        }
    }

    @Test
    public void anSsoEmailWithAPlusSignsInAsThatEmail() throws Exception {
        assertEquals(IntroActivity.class.getName(), started(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        waitFor(() -> SsoManager.getInstance().isSsoEmail("jo+shop@sso.example.com"));
        CheckEmailActivity check = Robolectric.buildActivity(CheckEmailActivity.class).setup().get();
        ((EditText) check.findViewById(R.id.prelogin_email)).setText("jo+shop@sso.example.com");
        check.findViewById(R.id.prelogin_continue).performClick();
        ActivityController<SsoLoginActivity> sso = Robolectric.buildActivity(SsoLoginActivity.class, nextStarted(check)).setup();
        new URL(nextStarted(sso.get()).getDataString()).openStream().close();
        sso.pause().resume();
        assertEquals(MainActivity.class.getName(), started(check));
        // The plus sign must survive the trip through the provider URL, so the server's profile
        // email is compared with the exact typed address.
        assertEquals("jo+shop@sso.example.com", Api.accounts.authProfile().execute().getData().summary.email);
    }

    @Test
    public void splashGoesToTheIntroWithoutALoginAndToTheMainScreenWithOne() {
        signOut();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(IntroActivity.class.getName(), started(splash));

        // saveLogin stores the credentials together with the server's login result, and the
        // assertion requires it to report success.
        assertTrue(new RequestBuilder().saveLogin(ALEX, "Riverside1!", Api.accounts.login(ALEX, "Riverside1!").execute().getData()));
        // Only the in-memory profile and account are emptied, so the splash must rebuild them from
        // the stored login: profile 1, account 11, role 2.
        AppState.getInstance().profile = new UserProfile();
        AppState.getInstance().account = new Account();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(splash));
        assertEquals(1, AppState.getInstance().profile.id);
        assertEquals(11, AppState.getInstance().account.accountId);
        assertEquals(2, AppState.getInstance().account.roleId);
    }

    /** The launcher opens the main screen for the stored login. */
    private static MainActivity relaunch() {
        // Builds a fresh splash, as the launcher would, then builds MainActivity from the intent
        // the splash started, so MainActivity gets exactly the extras the splash passed.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
    }

    @Test
    public void aRelaunchChecksTheStoredLoginAndOneWhosePasswordChangedSignsOutToTheIntro() {
        assertTrue(new RequestBuilder().saveLogin(ALEX, "Riverside1!", Api.accounts.login(ALEX, "Riverside1!").execute().getData()));
        // Blanking the last name in the stored profile gives a visible sign of whether the
        // relaunch reloads the profile from the server.
        AppState.getInstance().profile.lastName = "";
        ProfilePreferences.getInstance().save(AppState.getInstance().profile, "Riverside1!");
        MainActivity main = relaunch();
        // The reload is asynchronous; the last name coming back as Morgan shows that the stored
        // login was checked and the profile refreshed.
        waitFor(() -> "Morgan".equals(AppState.getInstance().profile.lastName));
        assertEquals(11, AppState.getInstance().account.accountId);
        assertTrue(ProfilePreferences.getInstance().isLoggedIn());
        // A valid stored login keeps MainActivity in place, so it starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The password was changed on the server since: the stored one no longer holds.
        ProfilePreferences.getInstance().save(AppState.getInstance().profile, "Riverside0!");
        main = relaunch();
        // With the stored password now wrong, MainActivity sends the user back to the splash and
        // the stored login is cleared. That splash then goes on to the intro.
        Intent splash = nextStarted(main);
        assertFalse(ProfilePreferences.getInstance().isLoggedIn());
        assertEquals(IntroActivity.class.getName(), started(Robolectric.buildActivity(SplashActivity.class, splash).setup().get()));
    }

    @Test
    public void theIntroGoesToTheEmailCheckAndSignsInAGuest() {
        signOut();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The window shows the bundled background until the centre's own has loaded.
        assertEquals(R.drawable.intro_background, intro.obtainStyledAttributes(new int[] {android.R.attr.windowBackground}).getResourceId(0, 0));
        // waitFor holds until the decor shows a bitmap 360 pixels wide, the size expected of the
        // centre's own background.
        waitFor(() -> intro.getWindow().getDecorView().getBackground() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) intro.getWindow().getDecorView().getBackground()).getBitmap().getWidth() == 360);
        intro.findViewById(R.id.prelogin_continue).performClick();
        // started and nextStarted consume each intent they return, so each later check only sees
        // what its own click opened.
        assertEquals(CheckEmailActivity.class.getName(), started(intro));

        intro.findViewById(R.id.prelogin_terms_and_conditions).performClick();
        Intent policy = nextStarted(intro);
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());

        intro.findViewById(R.id.prelogin_intro_login_as_guest).performClick();
        assertEquals(MainActivity.class.getName(), started(intro));
        // A guest gets account 10. AppState reports no signed-in user, while ProfilePreferences
        // still reports a stored login.
        assertEquals(10, AppState.getInstance().account.accountId);
        assertFalse(AppState.isLoggedIn());
        assertTrue(ProfilePreferences.getInstance().isLoggedIn());
    }

    private static FieldView fieldView(android.view.View view, String name) {
        // Depth-first search of the view tree for the FieldView bound to the field with this name.
        // Views whose field is null are passed over, and null is returned when nothing matches.
        if (view instanceof FieldView && ((FieldView) view).getField() != null && ((FieldView) view).getField().getName().equals(name)) {
            return (FieldView) view;
        }
        // The loop condition rejects anything that is not a ViewGroup before casting, so leaf
        // views fall straight through to the null return.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            FieldView found = fieldView(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void registrationChecksTheFieldsThenCreatesTheAccountAndSignsIn() {
        // The registration form fills its email field from the session, which the first assertion
        // checks.
        Session.getInstance().setEmail("new.shopper@example.com", false);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Runs posted main-thread work before the form is searched.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View form = register.findViewById(android.R.id.content);
        assertEquals("new.shopper@example.com", fieldView(form, "email").getText().toString());
        fieldView(form, "firstname").setText("Jo");
        fieldView(form, "lastname").setText("Bloggs");
        fieldView(form, "password_new").setText("Shop2day!");
        fieldView(form, "password_confirm").setText("Shop2day?");
        ((CheckboxField) fieldView(form, "agree_to_policies").getField()).setChecked(true);
        // Idling again lets the strength bar react to the typed password; Shop2day! must fill it
        // to 100.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ((ProgressBar) register.findViewById(R.id.progressBarPasswordNew)).getProgress());
        register.findViewById(R.id.prelogin_continue).performClick();
        // The two passwords differ only in their last character, so the click stops at the confirm
        // field's error and starts nothing.
        assertEquals(register.getString(R.string.reg_passwords_differ), fieldView(form, "password_confirm").getError().toString());
        assertNull(shadowOf(register).getNextStartedActivity());

        fieldView(form, "password_confirm").setText("Shop2day!");
        register.findViewById(R.id.prelogin_continue).performClick();
        assertEquals(MainActivity.class.getName(), started(register));
        assertEquals("new.shopper@example.com", AppState.getInstance().profile.email);
        assertEquals(11, AppState.getInstance().account.accountId);
        // Logging in through the API with the new password confirms that the account really exists
        // on the server.
        assertTrue(Api.accounts.login("new.shopper@example.com", "Shop2day!").execute().isSuccess());
    }

    private static android.view.View registrationForm() {
        // The unregistered session email is set before the activity is built, because the form
        // takes its email from the session.
        Session.getInstance().setEmail("new.shopper@example.com", false);
        return Robolectric.buildActivity(RegisterActivity.class).setup().get().findViewById(android.R.id.content);
    }

    @Test
    public void theRegistrationsEmailFieldOpensATextKeyboardForEmails() {
        EditorInfo info = new EditorInfo();
        fieldView(registrationForm(), "email").onCreateInputConnection(info);
        // Only the class and variation bits are compared; any flag bits the field also sets are
        // masked off.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, info.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
    }

    @Test
    public void aPhoneRowBoundToAnotherFieldLeavesTheTypedNumberOutOfBothFields() {
        FieldView view = fieldView(registrationForm(), "phone");
        Field phone = view.getField();
        Field name = RegistrationFields.getFirstNameField();
        // The row is rebound from the phone field to the first-name field before typing. After 300
        // ms of main-looper time, neither field holds the number.
        view.setField(name);
        view.setText("07700 900781");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("", name.getText());
        assertEquals("", phone.getText());
    }

    @Test
    public void aCheckboxRowBoundToAnotherFieldFollowsOnlyThatField() {
        FieldView view = fieldView(registrationForm(), "marketing");
        CheckboxField marketing = (CheckboxField) view.getField();
        // The row is rebound to the field that getMarketingField returns. Ticking the form's
        // original field afterwards must leave the row's box unticked.
        view.setField(RegistrationFields.getMarketingField());
        marketing.setChecked(true);
        assertFalse(((CheckBox) ((ViewGroup) view.getParent()).findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void theRegistrationsPhoneStartsInTheCentresCountryAndIsStoredAsTypedOrLeftEmpty() {
        // Each row holds an email, the phone as typed, and the phone the server is expected to
        // hold. A GB number typed in national form is stored as +447700900781, while an empty
        // phone stays empty.
        String[][] users = {{"phone.shopper@example.com", "07700 900781", "+447700900781"}, {"no.phone@example.com", "", ""}};
        for (String[] user : users) {
            Session.getInstance().setEmail(user[0], false);
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            android.view.View form = register.findViewById(android.R.id.content);
            // The country picker starts at GB before anything is typed.
            assertEquals("GB", ((CountryCodePicker) register.findViewById(R.id.prelogin_field_phone_cpp)).getSelectedCountryNameCode());
            fieldView(form, "firstname").setText("Jo");
            fieldView(form, "lastname").setText("Bloggs");
            fieldView(form, "phone").setText(user[1]);
            fieldView(form, "password_new").setText("Shop2day!");
            fieldView(form, "password_confirm").setText("Shop2day!");
            ((CheckboxField) fieldView(form, "agree_to_policies").getField()).setChecked(true);
            register.findViewById(R.id.prelogin_continue).performClick();
            assertEquals(MainActivity.class.getName(), started(register));
            // The stored phone is read back through a fresh API login for that email.
            assertEquals(user[2], Api.accounts.login(user[0], "Shop2day!").execute().getData().summary.phone);
        }
    }

    @Test
    public void theRegisterPromptLeadsToTheEmailCheckOrBack() {
        AppState.showLoginPrompt();
        // showLoginPrompt starts its screen from the application context, so the intent is read
        // from the application's shadow rather than from an activity's.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterPromptActivity.class.getName(), shown.getComponent().getClassName());
        RegisterPromptActivity prompt = Robolectric.buildActivity(RegisterPromptActivity.class, shown).setup().get();
        prompt.findViewById(R.id.prelogin_continue).performClick();
        assertEquals(CheckEmailActivity.class.getName(), started(prompt));
        prompt.findViewById(R.id.prelogin_register_prompt_back).performClick();
        // The back button closes the prompt itself.
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void aPolicyIsShownAndAcceptedOnTheServer() {
        // A login is saved first so that policies are fetched for the ALEX account, which still
        // has terms to accept.
        assertTrue(new RequestBuilder().saveLogin(ALEX, "Riverside1!", Api.accounts.login(ALEX, "Riverside1!").execute().getData()));
        Policy.fetchPolicies();
        assertTrue(Policy.needsAcceptance(Policy.PolicyType.TermsAndConditions));
        assertTrue(Policy.isEnforced(Policy.PolicyType.TermsAndConditions));

        Intent show = new Intent(RuntimeEnvironment.getApplication(), PolicyActivity.class)
                .putExtra("policy.type", Policy.PolicyType.TermsAndConditions.name()).putExtra("policy.accept", true);
        PolicyActivity screen = Robolectric.buildActivity(PolicyActivity.class, show).setup().get();
        TextView accept = screen.findViewById(R.id.policy_accept);
        // waitFor holds until the accept button is visible; by then the policy text is expected to
        // be filled in.
        waitFor(accept::isShown);
        assertTrue(((TextView) screen.findViewById(R.id.policy_text)).getText().toString().startsWith("These terms govern"));
        accept.performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Fetching again shows that the acceptance reached the server: the terms are done, while
        // the privacy policy still needs acceptance.
        Policy.fetchPolicies();
        assertFalse(Policy.needsAcceptance(Policy.PolicyType.TermsAndConditions));
        assertTrue(Policy.needsAcceptance(Policy.PolicyType.PrivacyPolicy));
    }
}
