// Stand-in for the Corona engine: sends tasks to the runtime of a Lua state, here on the calling thread.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(LuaState L) {
        runtime = CoronaRuntime.runtimes.get(L);
    }

    public void send(CoronaRuntimeTask task) {
        task.executeUsing(runtime);
    }
}
