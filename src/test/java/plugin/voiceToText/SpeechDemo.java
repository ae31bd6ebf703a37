/*
 * Gives LuaLoaderTest its handles on Robolectric's speech recognizer and also serves as a runnable
 * demo of example/main.lua. speech() reaches the shadow of the recognizer created last, and
 * recognitionListener() reaches the listener the plug-in gave it, so callbacks with no shadow
 * trigger can be called directly. results() builds the Bundle that results callbacks carry. run
 * plays a whole utterance: beginning, a partial result, the final result, then end of speech.
 */
package plugin.voiceToText;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

/** The host of example/main.lua: Robolectric's speech recognizer plays the words given by -Dwords. */
@RunWith(RobolectricTestRunner.class)
public class SpeechDemo {
    /**
     * Always follows the recognizer created last, so after a restart it refers to the new one.
     */
    static ShadowSpeechRecognizer speech() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    static RecognitionListener recognitionListener() {
        // getState and recognitionListener are reached by name through ReflectionHelpers, so they
        // are only checked at run time.
        return ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(speech(), "getState"), "recognitionListener");
    }

    static Bundle results(String key, String... words) {
        Bundle results = new Bundle();
        // Arrays.asList gives a fixed-size list that is not an ArrayList, so the words are copied
        // into one. With no words the list is empty, which missingOrEmptyResultsSendNothing uses.
        results.putStringArrayList(key, new ArrayList<>(Arrays.asList(words)));
        return results;
    }

    @Test
    public void run() {
        Robolectric.buildActivity(CoronaActivity.class).setup();
        CoronaRuntime runtime = new CoronaRuntime();
        runtime.run("example/main.lua");
        String words = System.getProperty("words", "hello world");
        recognitionListener().onBeginningOfSpeech();
        // Given -Dwords="good morning", the partial result is "good" and the final result is the
        // single candidate "good morning", because the whole phrase is passed as one element.
        speech().triggerOnPartialResults(results(SpeechRecognizer.RESULTS_RECOGNITION, words.split(" ")[0]));
        speech().triggerOnResults(results(SpeechRecognizer.RESULTS_RECOGNITION, words));
        speech().triggerOnEndOfSpeech();
        runtime.exit();
    }
}
