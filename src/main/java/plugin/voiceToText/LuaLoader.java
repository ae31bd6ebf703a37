package plugin.voiceToText;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/**
 * Bridges Android speech recognition to Lua. Recognizer callbacks arrive on the UI thread and are
 * handed to the Corona runtime through a task dispatcher, which raises "voiceToText" events.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

// This corresponds to the event name, e.g. [Lua] event.name
private static final String EVENT_NAME = "voiceToText"; 
private boolean mIslistening = false;         
private Intent mSpeechRecognizerIntent;       
private SpeechRecognizer mSpeechRecognizer;  
private int myListener;
private int sendListener;
private int fListener = -1;
private CoronaRuntimeTaskDispatcher dispatcher;

public LuaLoader() {
    // Registering here lets the runtime lifecycle callbacks below reach this instance.
    CoronaEnvironment.addRuntimeListener(this);
}

/**
 * Called when this plugin is being loaded via the Lua require() function.
 * @param L Reference to the Lua state that the require() function was called from.
 * @return Returns the number of values that the require() function will return.
 *         <p>
 *         Expected to return 1, the library that the require() function is loading.
 */
@Override
public int invoke(LuaState L) {
  

  // Register this plugin into Lua with the following functions.
  NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
      new init(),
      new startRecording(),
      new stopRecording(),
      new isRecording(),
  };
  // require() passes the module name as argument 1, so the library is registered under that name.
  String libName = L.toString( 1 );
  L.register(libName, luaFunctions);

  // Returning 1 indicates that the Lua require() function will return the above Lua library.
  return 1;
}

// --------------------------------------------------------------------------
// Plugin Implementation
// --------------------------------------------------------------------------

private class init implements NamedJavaFunction {


  @Override
  public String getName() {
    return "init";
  }

  @Override
  public int invoke(LuaState L) {
    CoronaEnvironment.getApplicationContext();
    final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
  
    // The reference is kept only when argument 1 is a listener; -1 means no listener was given.
    if (CoronaLua.isListener(L, 1, EVENT_NAME)) {
      myListener = CoronaLua.newRef(L, 1);
    }else {
        myListener = -1;
    }
   final Runnable activityRunnable = new Runnable() {
    @Override
    public void run() {
           
        
    }
};

    // Run on the UI thread
    coronaActivity.runOnUiThread(activityRunnable);


    // Every recognizer callback sends through this dispatcher, so init must run before
    // startRecording.
    dispatcher = new CoronaRuntimeTaskDispatcher(L);
    return 0;
  }
}


private class startRecording implements NamedJavaFunction {


  @Override
  public String getName() {
    return "startRecording";
  }

  @Override
  public int invoke(LuaState L) {
    // Repeated calls while listening are ignored, so only one recognizer is started per session.
    if (mIslistening){return 0;}
    mIslistening = true;
    final Context context = CoronaEnvironment.getApplicationContext();
    final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

  final Runnable activityRunnable = new Runnable() {
    @Override
    public void run() {

    // SpeechRecognizer must be created and driven from the main thread, which is why this runs
    // inside runOnUiThread. A recognizer left from an earlier session is destroyed first.
    if (mSpeechRecognizer != null) {mSpeechRecognizer.destroy();}
    mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
    mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    // The free-form model suits dictation rather than short search queries.
    mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
    mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
    SpeechRecognitionListener listener = new SpeechRecognitionListener();
    mSpeechRecognizer.setRecognitionListener(listener);
    mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
  }
};
    coronaActivity.runOnUiThread(activityRunnable);

    return 0;
  }
}

public void onLoaded(CoronaRuntime runtime) {

}

/**
 * Called after the Corona runtime has been started and was previously suspended.
 * 
 * @param runtime Reference to the CoronaRuntime object that has just been started.
 */
@Override
public void onStarted(CoronaRuntime runtime) {}

/**
 * Called when the Corona runtime has been suspended.
 * @param runtime Reference to the CoronaRuntime object that has just been suspended.
 */
@Override
public void onSuspended(CoronaRuntime runtime) {}

/**
 * Called after the Corona runtime has been resumed after it was previously suspended.
 * @param runtime Reference to the CoronaRuntime object that has just been resumed.
 */
@Override
public void onResumed(CoronaRuntime runtime) {
}

/**
 * Called just before the Corona runtime terminates; releases the listener reference.
 * @param runtime Reference to the CoronaRuntime object that is being terminated.
 */
@Override
public void onExiting(CoronaRuntime runtime) {
  CoronaLua.deleteRef( runtime.getLuaState(), myListener );

  myListener = -1;

}

/**
 * Runs on the Corona runtime thread and builds one event table. For example, ("response",
 * "started") gives {name="voiceToText", response="started"}. A second field is added only when
 * fType2 is set.
 */
private class LuaCallBackListenerTask implements CoronaRuntimeTask
{
	private String fResult 	 = null;
	private String fType  = null;


  private String fResult2    = null;
  private String fType2  = null;


	public LuaCallBackListenerTask(String myType ,String result  )
	{
		fResult = result;
		fType = myType;
	}
	
	@Override
	public void executeUsing(CoronaRuntime runtime) 
	{
		try
		{
			LuaState L = runtime.getLuaState();
      if (-1 != myListener)
         {

           CoronaLua.newEvent( L, EVENT_NAME );


           L.pushString(fResult);
           // newEvent left the event table on the stack, so index -2 is that table and the key is
           // fType.
           L.setField(-2, fType);
           if(fType2 != null){
              L.pushString(fResult2);
              L.setField(-2, fType2);
           }




        
            
           // dispatchEvent consumes the event table and calls the stored listener with it.
           CoronaLua.dispatchEvent( L, myListener, 0 );



      }

        
		}
		catch (Exception ex)
		{
			// Exceptions are printed, not rethrown, so a failed dispatch does not propagate out of
			// the runtime task.
			ex.printStackTrace();
		}
	}
}

private class stopRecording implements NamedJavaFunction {


  @Override
  public String getName() {
    return "stopRecording";
  }

  @Override
  public int invoke(LuaState L) {
    // Stopping before any start is a no-op.
    if(mSpeechRecognizer == null && !mIslistening){return 0;}
      mIslistening = false;
      CoronaEnvironment.getApplicationContext();
      final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
      final Runnable activityRunnable = new Runnable() {
            @Override
            public void run() {
               mSpeechRecognizer.destroy();
            }
        };

        // Run on the UI thread
        coronaActivity.runOnUiThread(activityRunnable);
    return 0;
  }
}


protected class SpeechRecognitionListener implements RecognitionListener
{


  @Override
  public void onBeginningOfSpeech()
  {
    // The flag follows the speech itself, so isRecording turns false at end of speech or on an error
    // even without stopRecording.
    mIslistening = true;
    dispatcher.send(new LuaCallBackListenerTask("response" ,"started" ));

  }

  @Override
  public void onBufferReceived(byte[] buffer)
  {

  }

  @Override
  public void onEndOfSpeech()
  {
    mIslistening = false;
    dispatcher.send(new LuaCallBackListenerTask("response" ,"stopped" ));
  }

  @Override
  public void onError(int error)
  {

    if(error != 0){
      mIslistening = false;

      // Only the word "error" reaches Lua; the numeric code is not passed on.
      dispatcher.send(new LuaCallBackListenerTask("response" ,"error" ));
              
    }

  }

  @Override
  public void onEvent(int eventType, Bundle params)
  {

  }

  @Override
  public void onPartialResults(Bundle partialResults)
  {
    ArrayList<String> suggestedWords =partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    // A missing or empty list produces no event.
    if (suggestedWords == null || suggestedWords.isEmpty()) {return;}
    dispatcher.send(new LuaCallBackListenerTask("speech" ,suggestedWords.get(0) ));
  }

  @Override
  public void onReadyForSpeech(Bundle params)
  {

  }

  @Override
  public void onResults(Bundle results)
  {
    ArrayList<String> suggestedWords = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    if (suggestedWords == null || suggestedWords.isEmpty()) {return;}
    // Android orders recognition hypotheses by confidence, so index 0 is the best match.
    dispatcher.send(new LuaCallBackListenerTask("speech" ,suggestedWords.get(0)));
  }

  @Override
  public void onRmsChanged(float rmsdB)
  {

  }

}

private class isRecording implements NamedJavaFunction {


  @Override
  public String getName() {
    return "isRecording";
  }

  @Override
  public int invoke(LuaState L) {
    // Returns one boolean to Lua.
    L.pushBoolean(mIslistening);
    return 1;
    }
  }
}
