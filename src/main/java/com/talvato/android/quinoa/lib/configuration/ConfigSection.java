/*
 * Gives typed reads over one map of parsed configuration values, and wraps nested maps and lists
 * of maps as further sections so callers can walk a tree. Each getter looks up the key and returns
 * an Optional that is absent when the key is missing or the value has the wrong type, tracing any
 * error. The Unwrapped variants turn that absence into a RuntimeException naming the key.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.talvato.android.quinoa.lib.Tracer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Represents a section of the configuration that can be used by read only components.
 */
public class ConfigSection {

    private static final Tracer TRACER = new Tracer("ConfigSection");

    /**
     * The map given to the constructor itself; it must be non-null, since every getter calls get
     * on it.
     */
    private final Map<String, Object> mConfigSettings;

    public ConfigSection(Map<String, Object> configSettings) {
        mConfigSettings = configSettings;
    }

    public Optional<List<ConfigSection>> getConfigSections(String key) {

        Object object = mConfigSettings.get(key);

        if (object != null) {
            List<ConfigSection> configSections = new ArrayList<>();
            try {
                // Must be a list whose every element is a map; one bad element discards the
                // sections built so far and gives absent, while an empty list gives a present
                // empty list.
                List<Object> list = (List<Object>)object;
                for (Object mapObj : list) {
                    Map<String, Object> map = (Map<String, Object>) mapObj;
                    ConfigSection configSection = new ConfigSection(map);
                    configSections.add(configSection);
                }

                return Optional.of(configSections);
            } catch (Exception ex) {
                TRACER.traceError(ex);
            }
        }

        return Optional.absent();
    }

    public List<ConfigSection> getConfigSectionsUnwrapped(String key) {
        return unwrapOptional(key, getConfigSections(key));
    }

    public Optional<ConfigSection> getConfigSection(String key) {

        Object object = mConfigSettings.get(key);

        if (object != null) {
            try {
                Map<String, Object> map = (Map<String, Object>)mConfigSettings.get(key);
                return Optional.of(new ConfigSection(map));
            } catch (Exception ex) {
                TRACER.traceError(ex);
            }
        }

        return Optional.absent();
    }

    public Optional<Long> getLongValue(String key) {

        Object object = mConfigSettings.get(key);

        if (object != null) {
            try {
                // Only a Double is accepted, truncated toward zero, so 5.7 gives 5; an Integer or
                // Long value fails the cast and yields absent.
                return Optional.of(((Double) object).longValue());
            } catch (Exception ex) {
                TRACER.traceError(ex);
            }
        }

        return Optional.absent();
    }

    public Optional<Boolean> getBooleanValue(String key) {

        Object object = mConfigSettings.get(key);

        if (object != null) {
            try {
                return Optional.of((Boolean) object);
            } catch (Exception ex) {
                TRACER.traceError(ex);
            }
        }

        return Optional.absent();
    }

    public Boolean getBooleanValueUnwrapped(String key) {
        return unwrapOptional(key, getBooleanValue(key));
    }

    public Optional<Float> getFloatValue(String key) {

        Object object = mConfigSettings.get(key);

        if (object != null) {
            try {
                // As with longs, only a Double is accepted; any other number type yields absent.
                return Optional.of(((Double) object).floatValue());
            } catch (Exception ex) {
                TRACER.traceError(ex);
            }
        }

        return Optional.absent();
    }

    public Optional<Integer> getIntegerValue(String key) {

        Object object = mConfigSettings.get(key);

        if (object != null) {
            try {
                // Could be a float, double, etc.
                return Optional.of(((Number) object).intValue());
            } catch (Exception ex) {
                TRACER.traceError(ex);
            }
        }

        return Optional.absent();
    }

    public String getStringValueUnwrapped(String key) {
        Optional<String> stringOptional = getStringValue(key);
        return unwrapOptional(key, stringOptional);
    }

    public Optional<String> getStringValue(String key) {

        Object object = mConfigSettings.get(key);

        Optional<String> optional;

        if (object == null) {
            optional = Optional.absent();
        } else {
            // Any non-null value is turned into text, so the number 3.0 comes back as "3.0"; an
            // empty string counts as absent.
            String str = object.toString();

            if (Strings.isNullOrEmpty(str)) {
                optional = Optional.absent();
            } else {
                optional = Optional.of(str);
            }
        }

        return optional;
    }

    public <T extends Enum<T>> Optional<T> getEnumValueByName(Class<T> enumType, String key) {

        Optional<String> val = getStringValue(key);

        if (!val.isPresent()) {
            return Optional.absent();
        } else {
            // Unknown names are not caught here: Enum.valueOf throws IllegalArgumentException to
            // the caller.
            return Optional.of(Enum.valueOf(enumType, val.get()));
        }
    }

    private <T> T unwrapOptional(String key, Optional<T> optional) {
        if (!optional.isPresent()) {
            // The Unwrapped getters rely on this, so a required key that is missing or mistyped
            // fails with its name in the message.
            throw new RuntimeException("The key: '" + key + "' does not exist in the current config section");
        }
        return optional.get();
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (!(o instanceof ConfigSection)) return false;

        ConfigSection that = (ConfigSection) o;

        if (mConfigSettings != null ? !mConfigSettings.equals(that.mConfigSettings) : that.mConfigSettings != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the map alone, matching equals, which compares only the map.
        return mConfigSettings != null ? mConfigSettings.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ConfigSection{" +
                "mConfigSettings=" + mConfigSettings +
                '}';
    }

}
