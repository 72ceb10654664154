package net.quavato.vdapp;

import static net.quavato.vdapp.TestData.text;
import static net.quavato.vdapp.TestData.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Configuring the user by key on the settings screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SettingsActivity activity;

    @Before
    public void setUp() {
        StubServer.start();
        // Running each task on the thread that executes it leaves only the results posted to the
        // main looper still pending.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void knownKeyShowsTheSellerAndSavesAValidUser() {
        // The key is passed in lower case, so this test also requires the screen to accept the
        // seller key written that way.
        save(StubServer.SELLER_KEY.toLowerCase());

        assertEquals("12", text(activity, R.id.textViewNumero));
        assertEquals("Ana Perez", text(activity, R.id.textViewNombre));
        assertEquals("Configuración OK!", toastTitle());
        AndroidUser user = new AndroidUser(context);
        assertTrue(user.Valid);
        assertEquals(StubServer.SELLER_VID, user.VendedorID);
    }

    @Test
    public void guardarNeedsA4Or20CharacterKeyAndAnUnknownKeySavesNothing() {
        ImageButton guardar = activity.findViewById(R.id.buttonGuardar);
        // Three characters keep Guardar disabled, while the four in ZZZZ below enable it.
        type(activity, R.id.editTextLlave, "ZZZ");
        assertFalse(guardar.isEnabled());

        save("ZZZZ");

        assertEquals("USUARIO INVALIDO!", toastTitle());
        assertEquals("", text(activity, R.id.textViewNumero));
        assertFalse(new AndroidUser(context).Valid);
    }

    /** Types the key and presses Guardar; the tasks (ServiceAlive, then GetUserData) run to the end. */
    private void save(String key) {
        type(activity, R.id.editTextLlave, key);
        ImageButton guardar = activity.findViewById(R.id.buttonGuardar);
        assertTrue(guardar.isEnabled());
        guardar.performClick();
        // Idling the main looper delivers what the tasks posted, so the asserts that follow see
        // the final screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toastTitle() {
        // The toast carries its own view, so its title is read from that view rather than as toast
        // text.
        return text(ShadowToast.getLatestToast().getView(), R.id.title);
    }
}
