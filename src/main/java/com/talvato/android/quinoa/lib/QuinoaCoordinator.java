package com.talvato.android.quinoa.lib;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.talvato.android.quinoa.lib.algorithms.AlgorithmConfigSettings;
import com.talvato.android.quinoa.lib.algorithms.AlgorithmRunner;
import com.talvato.android.quinoa.lib.algorithms.builders.AlgorithmBuilderFactory;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorConfigSection;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.components.builders.BuilderFactory;
import com.talvato.android.quinoa.lib.components.builders.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloader;
import com.talvato.android.quinoa.lib.configuration.ConfigFileWriter;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsLoader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatus;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.configuration.IConfigSettingsStatusCallback;
import com.talvato.android.quinoa.lib.dataRecorder.DirectoryLogZipper;
import com.talvato.android.quinoa.lib.dataRecorder.EventDataDirectory;
import com.talvato.android.quinoa.lib.dataRecorder.EventDataFileRecorder;
import com.talvato.android.quinoa.lib.dataRecorder.EventDataRecorderAsync;
import com.talvato.android.quinoa.lib.dataRecorder.EventIdGenerator;
import com.talvato.android.quinoa.lib.dataRecorder.EventItemJsonWriter;
import com.talvato.android.quinoa.lib.dataRecorder.IEventDataRecorder;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Starting point for all operations in Quinoa
 *
 * Warning : this is the central class in the app. Only very carefully change components here
 *
 */
public class QuinoaCoordinator implements IConfigSettingsStatusCallback {

    public static final String SETTINGS_FILE_NAME = "sense-config.json";

    private static final Tracer TRACER = new Tracer("QuinoaCoordinator");
    private static final Object CREATE_LOCK = new Object();

    /**
     * One instance per process, created by the first getInstance call that has a non-null context.
     */
    private static volatile QuinoaCoordinator sInstance;

    private final QuinoaContext mQuinoaContext;
    private final ConfigSettingsLoader mConfigLoader;
    private final EventDataFileRecorder mDataFileRecorder;
    private final EventDataFileRecorder mAlgorithmDataFileRecorder;
    private final IEventDataRecorder mEventDataRecorder;
    private final IEventDataRecorder mAlgorithmDataRecorder;
    private final AlgorithmRunner mAlgorithmRunner;

    private final List<ISensorEventProducer> mSensorComponents = new ArrayList<>();
    private Optional<ErrorItemSource> mErrorReporter = Optional.absent();
    private Optional<AppContext> mAppContext = Optional.absent();

    private QuinoaCoordinator(QuinoaContext quinoaContext) {
        mQuinoaContext = quinoaContext;
        mConfigLoader = new ConfigSettingsLoader(new ConfigFileWriter(), SETTINGS_FILE_NAME);
        // Sensor events and algorithm events go to separate directories. Each has its own file
        // recorder and zipper, so the two streams are written and zipped apart.
        final EventDataDirectory eventDataDirectory = new EventDataDirectory("events");
        // Data recorders
        mDataFileRecorder = new EventDataFileRecorder(eventDataDirectory,
                new EventItemJsonWriter(new TimeHelper(), new EventIdGenerator()),
                new DirectoryLogZipper(eventDataDirectory.getPath()));
        final EventDataDirectory algorithmEventDataDirectory = new EventDataDirectory("algorithm_events");
        mAlgorithmDataFileRecorder = new EventDataFileRecorder(algorithmEventDataDirectory,
                new EventItemJsonWriter(new TimeHelper(), new EventIdGenerator()),
                new DirectoryLogZipper(algorithmEventDataDirectory.getPath()));
        // Producers and the algorithm runner write through these async wrappers. The file
        // recorders themselves are exposed through the getters.
        mEventDataRecorder = new EventDataRecorderAsync(mDataFileRecorder);
        mAlgorithmDataRecorder = new EventDataRecorderAsync(mAlgorithmDataFileRecorder);

        mAlgorithmRunner = new AlgorithmRunner(mAlgorithmDataRecorder, new AlgorithmBuilderFactory(mQuinoaContext));
    }

    /**
     * Returns the static instance of the QuinoaCoordinator
     */
    public static QuinoaCoordinator getInstance(Context context) {
        // With a null context and no instance yet, this returns null. Once the instance exists,
        // the context argument is ignored.
        if (sInstance == null) {
            synchronized (CREATE_LOCK) {
                if (sInstance == null && context != null) {
                    sInstance = new QuinoaCoordinator(new QuinoaContext(context));
                }
            }
        }

        return sInstance;
    }

    /**
     * Initiate download of config json
     */
    public void start() {
        TRACER.trace("Starting Quinoa Coordinator");
        downloadSettings();
    }

    /**
     * Start the download which will ultimately call out to the statusChanged() callback
     */
    private void downloadSettings() {
        ConfigDownloader configDownloader = createDownloader();
        // getUserId throws on an empty id, so with no user id the download never starts and no
        // components load.
        mConfigLoader.download(getUserId(), mQuinoaContext.getAppId(), configDownloader);
    }

    /**
     * Callback received when the config settings status has changed. Only interested in download success to trigger
     * the building and starting of sensors
     *
     * @param newResult
     */
    @Override
    public void statusChanged(ConfigSettingsStatusResult newResult) {
        // Every other status is ignored, so components built by an earlier success keep running.
        if (newResult.getStatus().equals(ConfigSettingsStatus.DOWNLOAD_SUCCESS)) {

            // Load sensor components
            Optional<SensorConfigSettings> settings = newResult.getSensorConfigSettings();
            if (settings.isPresent()) {
                // Defining app context with configId of the sensor collector
                mAppContext = Optional.of(buildAppContext(settings.get().getConfigId()));
                loadSensorComponents(settings.get());
            } else {
                // Defining app context without configId.
                mAppContext = Optional.of(buildAppContext(-1));
            }

            // Load algorithms.
            if (newResult.getAlgorithmConfigSettings().isPresent()) {
                loadAlgorithms(newResult.getAlgorithmConfigSettings().get());
            }
        }
    }

    /**
     * Build and start sensor components based on the config settings
     * @param settings
     */
    private void loadSensorComponents(SensorConfigSettings settings) {
        // Stop any existing sensor components
        stopSensorComponents();
        // The old components must be stopped before clearing, because once the list is cleared
        // they can no longer be reached to stop them.
        mSensorComponents.clear();

        TRACER.trace("Loading components: " + settings.toString());
        // The error reporter is rebuilt with each new app context.
        mErrorReporter = Optional.of(new ErrorItemSource(mAppContext.get()));
        BuilderFactory builderFactory = new BuilderFactory();
        // Build list of components
        for (SensorConfigSection section : settings.getSections()) {
            // A section whose builder returns absent or throws is skipped, so one bad section does
            // not block the rest.
            try {
                ISensorComponentBuilder builder = builderFactory.createBuilder(section.getSectionType());

                Optional<ISensorEventProducer> optComponent = builder.build(section, mAppContext.get(), mQuinoaContext);
                if (optComponent.isPresent()) {
                    ISensorEventProducer component = optComponent.get();
                    component.addCallback(mEventDataRecorder);
                    mSensorComponents.add(component);
                    TRACER.trace("Built:" +component);
                } else {
                    TRACER.traceError("Unable to build builder for component type '" + section.getSectionType() + "'");
                }
            } catch (Exception e) {
                TRACER.traceError("Exception building component of type '" + section.getSectionType() + "'");
            }
        }

        // Start list of components
        for (ISensorEventProducer sensorComponent : mSensorComponents) {
            // Components start only after all of them are built. An exception from start is not
            // caught here and ends the loop.
            sensorComponent.start(mQuinoaContext);
        }
    }

    private void loadAlgorithms(AlgorithmConfigSettings algorithmConfigSettings) {
        TRACER.trace("Loading algorithms: " + algorithmConfigSettings.toString());
        // Algorithms get an app context of their own, built separately from the sensor one.
        mAlgorithmRunner.refreshAlgorithms(buildAppContext(1), algorithmConfigSettings.getSections());
        mAlgorithmRunner.start();
    }

    /**
     * Stop all sensor components and algorithms, then flush the recorders
     */
    public void stop() {
        // Producers and algorithms stop before the flush, so the flush comes after their last
        // writes.
        stopSensorComponents();
        stopAlgorithms();
        flush();
    }

    private void stopSensorComponents() {
        for (ISensorEventProducer sensorComponent : mSensorComponents) {
            sensorComponent.stop(mQuinoaContext);
        }
    }

    private void stopAlgorithms() { mAlgorithmRunner.stop(); }

    private void flush() {
        mEventDataRecorder.flush();
        // Through the async wrapper too, so the flush is queued behind the algorithm events.
        mAlgorithmDataRecorder.flush();
    }

    /**
     * The id is read fresh on every call. buildAppContext calls this too, so it can throw there as
     * well.
     */
    private String getUserId() {
        UserDataManager userManager = new UserDataManager(mQuinoaContext);
        String userId = userManager.getUserId();

        // If an exception is thrown here, components will never be loaded and no events will ever be recorded.
        // This avoids sending data for an unknown user.
        if (Strings.isNullOrEmpty(userId)) {
            throw new IllegalArgumentException("Cannot load components with empty user id.");
        }
        return userId;
    }

    /**
     * Accessor to build an Application context from various constituent parts
     * @return {@link com.talvato.android.quinoa.lib.components.AppContext}
     */
    private AppContext buildAppContext(int configId) {
        return new AppContext(configId, getUserId(), mQuinoaContext.getAppId(), 2);
    }

    /**
     * Factory method to build a new ConfigDownloader
     * @return {@link com.talvato.android.quinoa.lib.configuration.ConfigDownloader}
     */
    private ConfigDownloader createDownloader() {
        // Each download gets a fresh downloader whose only status callback is this coordinator.
        List<IConfigSettingsStatusCallback> callbacks = new ArrayList<>(5);
        callbacks.add(this);
        return new ConfigDownloader(callbacks, mQuinoaContext);
    }

    public EventDataFileRecorder getDataFileRecorder() {
        return mDataFileRecorder;
    }

    public EventDataFileRecorder getAlgorithmDataFileRecorder() {
        return  mAlgorithmDataFileRecorder;
    }

    public IEventDataRecorder getEventRecorder() {
        return mEventDataRecorder;
    }

    public Optional<ErrorItemSource> getErrorReporter() {
        return mErrorReporter;
    }

    public Optional<AppContext> getAppContext() {
        return mAppContext;
    }

    /**
     * Forwards a heartbeat to the sensor components that receive heartbeats
     */
    void pulse() {
        for (ISensorEventProducer sensor : mSensorComponents) {
            // Only components that implement IHeartbeatReceiver are pulsed; null entries are
            // skipped.
            if (sensor != null && IHeartbeatReceiver.class.isAssignableFrom(sensor.getClass())) {
                IHeartbeatReceiver receiver = (IHeartbeatReceiver)sensor;
                receiver.pulse();
            }
        }
    }
}
