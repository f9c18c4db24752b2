package com.talvato.android.quinoa.lib.helpers;

import android.content.pm.PackageInfo;

import com.google.common.base.Optional;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache for use getting resources. This cache avoids repeated lookups of resource IDs.
 *
 * This is a singleton class, use ResourcesCache.getInstance() to retrieve it.
 */
public class ResourcesCache {

    private static final Tracer TRACER = new Tracer("ResourcesCache");

    private static ResourcesCache sInstance;

    private ConcurrentHashMap<String, Integer> mResourceMap;

    private ResourcesCache() {
        mResourceMap = new ConcurrentHashMap<String, Integer>();
    }

    /**
     * Get access to the ResourcesCache
     *
     * @return the ResourcesCache
     */
    public static ResourcesCache getInstance() {
        if (sInstance == null) {
            sInstance = new ResourcesCache();
        }
        return sInstance;
    }

    /**
     * Get the ID of a drawable resource by the resource's name.
     *
     * @param context The Quinoa context being used
     * @param name The name of the resource to get the ID for
     * @param defaultResourceId The ID to return if the resource ID could not be retrieved
     *
     * @return The ID of the resource, or defaultResourceId if the ID could not be retrieved.
     */
    public int getIdByName(QuinoaContext context, String name, int defaultResourceId) {
        int icon;
        // Failed lookups are cached too. When the first call stores defaultResourceId under a
        // name, later calls return it even if they pass a different default.
        if (mResourceMap.containsKey(name)) {
            icon = mResourceMap.get(name);
        } else {
            Optional<Integer> resourceId = getIdByNameInternal(context, name);
            icon = resourceId.or(defaultResourceId);
            // putIfAbsent keeps the first value stored if two callers resolve the same name at
            // once; this call still returns its own result.
            mResourceMap.putIfAbsent(name, icon);
        }
        return icon;
    }

    /**
     * Looks the name up among the "drawable" resources of the context's own package.
     */
    private Optional<Integer> getIdByNameInternal(QuinoaContext context, String name) {
        Optional<Integer> resourceId;
        if (!context.getPackageInfo().isPresent()) {
            TRACER.traceWarning("Could not retrieve package info.");
            resourceId = Optional.absent();
        } else {
            try {
                // getIdentifier returns 0 when no drawable has this name, and that 0 is treated as
                // absent. The default is used when no drawable has this name, when package info is
                // missing, or when the lookup throws.
                int id = context.getResources().getIdentifier(
                        name, "drawable", context.getPackageInfo().get().packageName);
                resourceId = id != 0 ? Optional.of(id) : Optional.<Integer>absent();
            } catch (Exception e) {
                TRACER.traceWarning("Could not find resource with name: " + name, e);
                resourceId = Optional.absent();
            }
        }
        return resourceId;
    }

}
