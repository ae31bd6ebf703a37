/*
 * Runs every function the voiceToText plug-in gives Lua through the stubbed engine under
 * Robolectric, as an app would call them. start sets up the activity and a fresh runtime, loads
 * the plug-in as the global v, and defines a Lua listener that appends "name:value;" to the global
 * log. Each test drives Lua through lua(...) and the recognizer through SpeechDemo's helpers, then
 * reads log or v.isRecording back. exit tells the runtime's listeners that it is ending after
 * every test.
 */
package plugin.voiceToText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plugin.voiceToText.SpeechDemo.recognitionListener;
import static plugin.voiceToText.SpeechDemo.results;
import static plugin.voiceToText.SpeechDemo.speech;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Each job run from Lua, as an app runs it, through the engine stand-in and the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    private CoronaRuntime runtime;

    @Before
    public void start() {
        // The activity must exist before the runtime: CoronaEnvironment.getApplicationContext
        // reads the activity that CoronaActivity.onCreate records, so the plug-in would find no
        // context without it.
        Robolectric.buildActivity(CoronaActivity.class).setup();
        runtime = new CoronaRuntime();
        // If an event carries neither response nor speech, the concatenation with nil raises a Lua
        // error, and lua() turns it into a failing test.
        lua("v = require 'plugin.voiceToText' log = ''"
                + " function listener(e) log = log .. e.name .. ':' .. (e.response or e.speech) .. ';' end");
    }

    @After
    public void exit() {
        runtime.exit();
    }

    private String lua(String code) {
        // Compiles the chunk against the runtime's globals, runs it and returns its first result
        // as text; a chunk that returns nothing gives "nil", which callers that only run code
        // ignore.
        return runtime.getLuaState().globals.load(code).call().tojstring();
    }

    @Test
    public void requireReturnsTheLibrary() {
        assertEquals("function function function function",
                lua("return type(v.init)..' '..type(v.startRecording)..' '..type(v.stopRecording)..' '..type(v.isRecording)"));
    }

    @Test
    public void initSendsEventsToTheListener() {
        // The listener is a table, so the stub's dispatchEvent calls its field named after the
        // event; reaching the voiceToText field shows the event's name. Plain assignment keeps
        // only the last event, here "stopped".
        lua("v.init({voiceToText = function(self, e) log = e.name .. ':' .. e.response end}) v.startRecording()");
        speech().triggerOnEndOfSpeech();
        assertEquals("voiceToText:stopped", lua("return log"));
    }

    @Test
    public void initWithoutListenerSendsNothing() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed));
        try {
            // v.init(42) comes after a valid listener, so the later events reaching neither log
            // nor System.err show that a non-listener replaces the earlier listener. The finally
            // restores System.err even if Lua throws.
            lua("v.init(listener) v.init(42) v.startRecording()");
            recognitionListener().onBeginningOfSpeech();
            speech().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        } finally {
            System.setErr(err);
        }
        assertEquals("", lua("return log"));
        assertEquals("", printed.toString());
    }

    @Test
    public void startRecordingListensOnce() {
        lua("v.init(listener) v.startRecording()");
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent intent = speech().getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertEquals(CoronaEnvironment.getApplicationContext().getPackageName(), intent.getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE));
        // A second start while still recording must reuse the first recognizer. After end of
        // speech, a third start must destroy that one.
        lua("v.startRecording()");
        assertSame(recognizer, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        speech().triggerOnEndOfSpeech();
        lua("v.startRecording()");
        assertTrue(shadowOf(recognizer).isDestroyed());
    }

    @Test
    public void speechEventsReachTheListener() {
        lua("v.init(listener) v.startRecording()");
        recognitionListener().onBeginningOfSpeech();
        speech().triggerOnPartialResults(results(SpeechRecognizer.RESULTS_RECOGNITION, "hel", "help"));
        speech().triggerOnResults(results(SpeechRecognizer.RESULTS_RECOGNITION, "hello", "yellow"));
        speech().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        speech().triggerOnEndOfSpeech();
        // Partial and final results each report only their first candidate, "hel" and "hello",
        // never "help" or "yellow".
        assertEquals("voiceToText:started;voiceToText:hel;voiceToText:hello;voiceToText:error;voiceToText:stopped;",
                lua("return log"));
    }

    @Test
    public void missingOrEmptyResultsSendNothing() {
        lua("v.init(listener) v.startRecording()");
        // An empty Bundle has no RESULTS_RECOGNITION key, while results() with no words has the
        // key and an empty list; neither may reach the listener.
        speech().triggerOnResults(new Bundle());
        speech().triggerOnResults(results(SpeechRecognizer.RESULTS_RECOGNITION));
        speech().triggerOnPartialResults(new Bundle());
        speech().triggerOnPartialResults(results(SpeechRecognizer.RESULTS_RECOGNITION));
        assertEquals("", lua("return log"));
    }

    @Test
    public void isRecordingFollowsStartSpeechAndStop() {
        lua("v.init(listener)");
        assertEquals("false", lua("return v.isRecording()"));
        lua("v.startRecording()");
        assertEquals("true", lua("return v.isRecording()"));
        speech().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        assertEquals("false", lua("return v.isRecording()"));
        lua("v.startRecording()");
        speech().triggerOnEndOfSpeech();
        assertEquals("false", lua("return v.isRecording()"));
        // Beginning of speech sets recording back to true without a new startRecording call.
        recognitionListener().onBeginningOfSpeech();
        assertEquals("true", lua("return v.isRecording()"));
        lua("v.stopRecording()");
        assertEquals("false", lua("return v.isRecording()"));
    }

    @Test
    public void stopRecordingDestroysTheRecognizer() {
        lua("v.init(listener) v.stopRecording() v.startRecording() v.stopRecording()");
        assertTrue(speech().isDestroyed());
    }

    @Test
    public void exitReleasesTheListener() {
        lua("v.init(listener)");
        runtime.exit();
        // The exit must delete the listener reference; keyCount counts only non-nil entries, and
        // the stub's deleteRef stores nil, so 0 means nothing is left.
        assertEquals(0, runtime.getLuaState().registry.keyCount());
    }
}
