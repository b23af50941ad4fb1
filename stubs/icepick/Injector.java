// Stand-in for Icepick's injector base classes (icepick.Injector); the library is not served.
// Injector.Object is the root that each generated X$$Icepick extends, and Helper reads and writes
// the state values in the Bundle under baseKey + field name.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.Map;

public class Injector {

    /** Root of the generated injectors: nothing above them to save or restore. */
    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    /**
     * Handles only int, boolean, CharSequence and Parcelable values, and the bundlers map is never
     * read. Icepick's Helper has getters and putters for every Bundle type and for custom
     * Bundlers.
     */
    public static class Helper {
        private final String baseKey;
        private final Map<String, Bundler<?>> bundlers;

        public Helper(String baseKey, Map<String, Bundler<?>> bundlers) {
            this.baseKey = baseKey;
            this.bundlers = bundlers;
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(baseKey + key);
        }

        public void putInt(Bundle state, String key, int value) {
            state.putInt(baseKey + key, value);
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(baseKey + key);
        }

        public void putBoolean(Bundle state, String key, boolean value) {
            state.putBoolean(baseKey + key, value);
        }

        public CharSequence getCharSequence(Bundle state, String key) {
            return state.getCharSequence(baseKey + key);
        }

        public void putCharSequence(Bundle state, String key, CharSequence value) {
            state.putCharSequence(baseKey + key, value);
        }

        public <T extends Parcelable> T getParcelable(Bundle state, String key) {
            return state.getParcelable(baseKey + key);
        }

        public void putParcelable(Bundle state, String key, Parcelable value) {
            state.putParcelable(baseKey + key, value);
        }
    }
}
