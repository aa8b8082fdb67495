// Replacement for Rush ORM's AndroidInitializeConfig: what RushCore.initialize needs, the context
// that owns the database and the entity classes to make tables for.
package co.uk.rushorm.android;

import android.content.Context;

import co.uk.rushorm.core.Rush;

import java.util.ArrayList;
import java.util.List;

public class AndroidInitializeConfig {

    private final Context context;
    private List<Class<? extends Rush>> classes = new ArrayList<Class<? extends Rush>>();

    public AndroidInitializeConfig(Context context) {
        this.context = context;
    }

    public void setClasses(List<Class<? extends Rush>> classes) {
        this.classes = new ArrayList<Class<? extends Rush>>(classes);
    }

    public Context getContext() {
        return context;
    }

    public List<Class<? extends Rush>> getClasses() {
        return classes;
    }
}
