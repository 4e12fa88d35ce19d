/*
 * Checks the app's local storage under Robolectric through three separate tests. The first checks
 * the train table's unique date and its default value. The second checks objects written and read
 * back through User, the web-load date surviving newly built singletons, and typed preferences
 * round-tripping through GlobalVars. The third runs a config encoder as a separate JVM and checks
 * the file it writes.
 */
package net.solratra.pose;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import net.solratra.pose.model.LocalDataStorage;
import net.solratra.pose.model.User;
import net.solratra.pose.util.GlobalVars;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    /**
     * Each test gets a fresh folder that is deleted afterwards; the encoder test uses it as the
     * child JVM's working directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void trainDatesAreUniqueAndDefaultToUnknown() {
        SQLiteDatabase db = LitePal.getDatabase();
        ContentValues day = new ContentValues();
        day.put("trainDate", "20261217");
        day.put("mabuDayDur", 60);
        // insert returns the new row id, or -1 when a constraint rejects the row, so the repeated
        // date coming back -1 shows that trainDate is unique.
        assertTrue(db.insert("train", null, day) > 0);
        assertEquals(-1, db.insert("train", null, day));

        ContentValues undated = new ContentValues();
        undated.put("tongbiDayDur", 30);
        // No trainDate is given, so the row takes the column's default; it is found again by its
        // tongbiDayDur of 30, which the dated row does not set.
        db.insert("train", null, undated);
        Cursor cursor = db.rawQuery("SELECT trainDate FROM train WHERE tongbiDayDur = ?", new String[]{"30"});
        assertTrue(cursor.moveToFirst());
        assertEquals("unknown", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void objectsAndPreferencesReadBackAsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> stored = new ArrayList<String>(Arrays.asList("a", "b"));
        User.writeObject(context, "list", stored);
        assertEquals(stored, User.readObject(context, "list"));
        // A key that was never written reads back as null rather than throwing.
        assertNull(User.readObject(context, "missing"));

        // a User created afresh, as after a restart, reads today's date back
        User.getInstance().saveLocalDataStorage(true);
        Field instance = User.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Nulling both static INSTANCE fields makes the next getInstance calls build new User and
        // LocalDataStorage objects, so the date must come from storage and not from the old
        // objects.
        instance.set(null, null);
        Field storage = LocalDataStorage.class.getDeclaredField("INSTANCE");
        storage.setAccessible(true);
        storage.set(null, null);
        // Today formatted as yyyyMMdd and parsed gives an eight-digit long, which is the form
        // getLastWebLoadDate must hold.
        assertEquals(Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date())),
                User.getInstance().getLocalDataStorage().getLastWebLoadDate());

        // Each value goes in under its own key, with the same type code later used to read it
        // back; the first argument is the empty string throughout.
        GlobalVars.putLocalPreferences("", "i", 7, GlobalVars.VALUETYPE_INT);
        GlobalVars.putLocalPreferences("", "s", "七", GlobalVars.VALUETYPE_STRING);
        GlobalVars.putLocalPreferences("", "b", true, GlobalVars.VALUETYPE_BOOLEAN);
        GlobalVars.putLocalPreferences("", "f", 0.7f, GlobalVars.VALUETYPE_FLOAT);
        GlobalVars.putLocalPreferences("", "a", new float[]{1f, 2f}, GlobalVars.VALUETYPE_FLOAT_ARRAY);
        assertEquals(7, GlobalVars.getLocalPreferences("", "i", GlobalVars.VALUETYPE_INT));
        assertEquals("七", GlobalVars.getLocalPreferences("", "s", GlobalVars.VALUETYPE_STRING));
        assertEquals(true, GlobalVars.getLocalPreferences("", "b", GlobalVars.VALUETYPE_BOOLEAN));
        assertEquals(0.7f, GlobalVars.getLocalPreferences("", "f", GlobalVars.VALUETYPE_FLOAT));
        // A delta of 0 demands both floats back exactly.
        assertArrayEquals(new float[]{1f, 2f}, (float[]) GlobalVars.getLocalPreferences("", "a", GlobalVars.VALUETYPE_FLOAT_ARRAY), 0f);
    }

    @Test
    public void configEncoderRunsAsItsUserRunsIt() throws Exception {
        File dir = folder.getRoot();
        // Where backslash is not a path separator, each of these names is a single file directly
        // in the temporary folder, which is also the child JVM's working directory below.
        Files.write(new File(dir, "D:\\encodeFile\\config.properties").toPath(),
                "# server\n\nk=v\n".getBytes(StandardCharsets.UTF_8));
        File encoded = new File(dir, "D:\\myEncodedFile\\config.properties");
        // The output file exists, empty, before the encoder runs; afterwards it must hold exactly
        // the encoded bytes.
        assertTrue(encoded.createNewFile());

        // Runs util.Main in its own JVM from target/classes, so the classes must already be
        // compiled there; inheritIO sends its output to the test log.
        Process main = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", new File("target/classes").getAbsolutePath(), "net.solratra.pose.util.Main")
                .directory(dir).inheritIO().start();
        // Exit code 0 means Main finished without error.
        assertEquals(0, main.waitFor());
        // comments and blank lines dropped, the n-th character shifted by n mod 5
        assertEquals("k>x\r", new String(Files.readAllBytes(encoded.toPath()), StandardCharsets.UTF_8));
    }
}
