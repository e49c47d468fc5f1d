// Stand-in for the analytics platform SDK that ReflectiveDfgaDelegate reaches by reflection, which can't be had
// here: it records each event it receives (context, key and map) and logs it.
package com.wellevia.dfga.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DfgaPlatform {
    /** One recorded event. */
    public static class Event {
        public final Context context;
        public final String key;
        public final Map<String, String> values;

        Event(Context context, String key, Map<String, String> values) {
            this.context = context;
            this.key = key;
            this.values = values;
        }
    }

    private static final DfgaPlatform INSTANCE = new DfgaPlatform();
    public final List<Event> events = new CopyOnWriteArrayList<>();

    public static DfgaPlatform getInstance() {
        return INSTANCE;
    }

    public void uploadEventWithoutTaskId(Context context, String eventKey, Map map) {
        events.add(new Event(context, eventKey, new HashMap<String, String>(map)));
        Log.i("DfgaPlatform", eventKey + " " + map);
    }
}
