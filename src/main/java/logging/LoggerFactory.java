/*
 * Hands out loggers by binding once to the logging backend reached through StaticLoggerBinder,
 * with a volatile state field, guarded by a lock, deciding which factory getILoggerFactory
 * returns. The first call runs performInitialization, which scans the class path for copies of the
 * binder class to warn about duplicates, touches the binder singleton, and records success, a
 * no-op fallback or failure. While that runs, callers get substitute loggers from SUBST_FACTORY.
 * cleanup then points each substitute at a real logger and replays the events it queued, so the
 * order of fixing, replaying and clearing matters. All members are static and the class cannot be
 * instantiated.
 */
package logging;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.ILoggerFactory;
import org.slf4j.helpers.NOPLoggerFactory;
import org.slf4j.helpers.SubstituteLogger;
import org.slf4j.helpers.SubstituteLoggerFactory;
import org.slf4j.helpers.Util;
import org.slf4j.impl.StaticLoggerBinder;

import org.slf4j.Logger;
import org.slf4j.event.SubstituteLoggingEvent;

public final class LoggerFactory {
    static final NOPLoggerFactory NOP_FALLBACK_FACTORY = new NOPLoggerFactory();
    /**
     * Values as handled by getILoggerFactory: 0 means not started, 1 means initialization in
     * progress (substitute factory), 2 failed, 3 bound to the backend, 4 no-op fallback. It is
     * volatile so the unlocked first read in getILoggerFactory sees writes that another thread
     * made under the lock.
     */
    static volatile int INITIALIZATION_STATE;
    /**
     * Serves loggers while the state is 1 and buffers their events until cleanup replays and
     * clears them.
     */
    static final SubstituteLoggerFactory SUBST_FACTORY = new SubstituteLoggerFactory();
    /**
     * Read once, when the class is loaded, from a system property; it turns on the calling-class
     * check in getLogger(Class).
     */
    static boolean DETECT_LOGGER_NAME_MISMATCH = Util.safeGetBooleanSystemProperty("slf4j.detectLoggerNameMismatch");
    /**
     * Prefixes matched against the binder's requested API version in checkVersion; a requested
     * version starting with "1.6" or "1.7" passes.
     */
    private static final String[] API_COMPATIBILITY = {"1.6", "1.7"};
    /**
     * Resource path of the binder class, used to count how many copies the class loader can see.
     */
    private static String STATIC_LOGGER_BINDER_PATH = "org/slf4j/impl/StaticLoggerBinder.class";

    private LoggerFactory() {}

    private static void reportInterceptedLogs(final int count) {
        Util.report("A number (" + count + ") of logging calls during the initialization phase have been intercepted and are");
        Util.report("now being replayed. These are subject to the filtering rules of the underlying logging system.");
        Util.report("");
    }

    private static void reportActualBinding(final Set<URL> set) {
        if (set != null && hasMultipleBindings(set)) {
            Util.report("Actual binding is of type [" + StaticLoggerBinder.getSingleton().getLoggerFactoryClassStr() + "]");
        }
    }

    /**
     * Sets the failed state, so every later getILoggerFactory call throws, and reports the cause;
     * callers still rethrow on their own.
     */
    static void failInitialization(final Throwable t) {
        LoggerFactory.INITIALIZATION_STATE = 2;
        Util.report("Failed to instantiate SLF4J LoggerFactory", t);
    }

    /**
     * Tells a NoClassDefFoundError about the binder itself apart from one about any other class by
     * its message, which may use slash or dot separators; a null message counts as some other
     * class.
     */
    private static boolean isBinderClassName(final String s) {
        if (s == null) {
            return false;
        }
        if (s.contains("org/slf4j/impl/StaticLoggerBinder")) {
            return true;
        }
        if (s.contains("org.slf4j.impl.StaticLoggerBinder")) {
            return true;
        }
        return false;
    }

    /**
     * Lists every URL when more than one copy of the binder was found; a set with one entry or
     * none prints nothing.
     */
    private static void warnMultipleBindings(final Set<URL> set) {
        if (hasMultipleBindings(set)) {
            Util.report("Class path contains multiple SLF4J bindings.");
            final Iterator<URL> iterator = set.iterator();
            while (iterator.hasNext()) {
                Util.report("Found binding in [" + iterator.next() + "]");
            }
            Util.report("See http://www.slf4j.org/codes.html#multiple_bindings for an explanation.");
        }
    }

    /**
     * Drains the substitute event queue in batches of up to 128, replaying events in queue order,
     * and loops until drainTo moves nothing, so events added during replay are picked up too. For
     * example, 300 queued events are handled as 128, 128 and 44, then an empty drain ends the
     * loop. The size captured before draining goes into the notice printed after the first event.
     */
    private static void replayEvents() {
        final LinkedBlockingQueue eventQueue = LoggerFactory.SUBST_FACTORY.getEventQueue();
        final int size = eventQueue.size();
        final List<SubstituteLoggingEvent> list = new ArrayList<SubstituteLoggingEvent>(128);
        int n = 0;
        while (eventQueue.drainTo(list, 128) != 0) {
            final Iterator<SubstituteLoggingEvent> iterator = list.iterator();
            while (iterator.hasNext()) {
                final SubstituteLoggingEvent eventEntry = iterator.next();
                replayEvent(eventEntry);
                // n counts replayed events only so that the notice is printed once, right after
                // the first replay.
                if (n++ == 0) {
                    reportReplayedEvent(eventEntry, size);
                }
            }
            list.clear();
        }
    }

    /**
     * Under the substitute factory's lock, postInitialization is called first and then each
     * substitute logger gets its delegate from getLogger. That call reenters getILoggerFactory;
     * after a successful bind or the no-op fallback the state is already 3 or 4, so the delegate
     * comes from the real or the no-op factory.
     */
    private static void fixSubstituteLoggers() {
        synchronized (LoggerFactory.SUBST_FACTORY) {
            LoggerFactory.SUBST_FACTORY.postInitialization();
            for (final SubstituteLogger substituteLogger : LoggerFactory.SUBST_FACTORY.getLoggers()) {
                substituteLogger.setDelegate(getLogger(substituteLogger.getName()));
            }
        }
    }

    /**
     * Collects every copy of the binder class file visible to this class's loader, or to the
     * system loader when the class loader is null. The LinkedHashSet keeps discovery order and
     * drops duplicate URLs. On IOException it reports the error and returns the URLs gathered so
     * far.
     */
    static Set<URL> findBinderUrls() {
        final Set<URL> urls = new LinkedHashSet<URL>();
        try {
            final ClassLoader classLoader = LoggerFactory.class.getClassLoader();
            Enumeration<URL> enumeration;
            if (classLoader == null) {
                enumeration = ClassLoader.getSystemResources(LoggerFactory.STATIC_LOGGER_BINDER_PATH);
            }
            else {
                enumeration = classLoader.getResources(LoggerFactory.STATIC_LOGGER_BINDER_PATH);
            }
            while (enumeration.hasMoreElements()) {
                urls.add(enumeration.nextElement());
            }
        }
        catch (IOException cause) {
            Util.report("Error getting resources from path", cause);
        }
        return urls;
    }

    /**
     * Skips null entries and throws if a substitute still has no delegate, which is why
     * fixSubstituteLoggers must run first. Events whose delegate is no-op are dropped, and
     * event-aware delegates receive the event itself.
     */
    private static void replayEvent(final SubstituteLoggingEvent logEvent) {
        if (logEvent == null) {
            return;
        }
        final SubstituteLogger logger = logEvent.getLogger();
        final String name = logger.getName();
        if (logger.isDelegateNull()) {
            throw new IllegalStateException("Delegate logger cannot be null at this state.");
        }
        if (!logger.isDelegateNOP()) {
            if (logger.isDelegateEventAware()) {
                logger.log(logEvent);
            }
            else {
                Util.report(name);
            }
        }
    }

    /**
     * Uses the java.vendor.url property; a missing property counts as not Android. On Android the
     * class-path scan in bindStaticLoggerBinder is skipped.
     */
    private static boolean isAndroid() {
        final String safeGetSystemProperty = Util.safeGetSystemProperty("java.vendor.url");
        if (safeGetSystemProperty == null) {
            return false;
        }
        return safeGetSystemProperty.toLowerCase().contains("android");
    }

    /**
     * Double-checked initialization: the unlocked read avoids the lock once initialization has
     * started, and the second read under the class lock lets only one thread set state 1 and run
     * performInitialization. Any caller that reaches the switch while initialization is still
     * running, including the initializing thread when it reenters, gets the substitute factory.
     */
    public static ILoggerFactory getILoggerFactory() {
        if (LoggerFactory.INITIALIZATION_STATE == 0) {
            synchronized (LoggerFactory.class) {
                if (LoggerFactory.INITIALIZATION_STATE == 0) {
                    LoggerFactory.INITIALIZATION_STATE = 1;
                    performInitialization();
                }
            }
        }
        switch (LoggerFactory.INITIALIZATION_STATE) {
            case 3: {
                return StaticLoggerBinder.getSingleton().getLoggerFactory();
            }
            case 4: {
                return LoggerFactory.NOP_FALLBACK_FACTORY;
            }
            // A failed state is not retried; every later call throws here.
            case 2: {
                throw new IllegalStateException("org.slf4j.LoggerFactory in failed state. Original exception was thrown EARLIER. See also http://www.slf4j.org/codes.html#unsuccessfulInit");
            }
            case 1: {
                return LoggerFactory.SUBST_FACTORY;
            }
            default: {
                throw new IllegalStateException("Unreachable code");
            }
        }
    }

    public static Logger getLogger(final String name) {
        return getILoggerFactory().getLogger(name);
    }

    private static void reportSubstituteLoggers() {
        Util.report("The following set of substitute loggers may have been accessed");
        Util.report("during the initialization phase. Logging calls during this");
        Util.report("phase were not honored. However, subsequent logging calls to these");
        Util.report("loggers will work as normally expected.");
        Util.report("");
    }

    /**
     * The version check runs only after a successful bind, because it reads a field of the binder
     * class.
     */
    private static final void performInitialization() {
        bindStaticLoggerBinder();
        if (LoggerFactory.INITIALIZATION_STATE == 3) {
            checkVersion();
        }
    }

    /**
     * The delegate of the first replayed event picks the notice: the intercepted-count notice for
     * an event-aware delegate, the substitute-logger notice for any other delegate that is not
     * no-op, and nothing for a no-op delegate.
     */
    private static void reportReplayedEvent(final SubstituteLoggingEvent logEvent, final int n) {
        if (logEvent.getLogger().isDelegateEventAware()) {
            reportInterceptedLogs(n);
        }
        else if (!logEvent.getLogger().isDelegateNOP()) {
            reportSubstituteLoggers();
        }
    }

    private static boolean hasMultipleBindings(final Set<URL> set) {
        return set.size() > 1;
    }

    /**
     * Delegates must be set before replayEvents, which throws on a null delegate, and the
     * substitute factory is cleared only after its queue has drained.
     */
    private static void cleanup() {
        fixSubstituteLoggers();
        replayEvents();
        LoggerFactory.SUBST_FACTORY.clear();
    }

    private static boolean isNotAssignable(final Class<?> clazz, final Class<?> callingClass) {
        return !callingClass.isAssignableFrom(clazz);
    }

    /**
     * Reports a mismatch when the binder's requested version starts with none of the
     * API_COMPATIBILITY prefixes. A NoSuchFieldError, raised when the binder class lacks
     * REQUESTED_API_VERSION, is ignored; any other throwable is reported, and none propagate.
     */
    private static final void checkVersion() {
        try {
            boolean b = false;
            final String requestedApiVersion = StaticLoggerBinder.REQUESTED_API_VERSION;
            for (final String apiVersion : LoggerFactory.API_COMPATIBILITY) {
                if (requestedApiVersion.startsWith(apiVersion)) {
                    b = true;
                }
            }
            if (!b) {
                Util.report("The requested version " + requestedApiVersion + " by your slf4j binding is not compatible with " + Arrays.asList(LoggerFactory.API_COMPATIBILITY).toString());
                Util.report("See http://www.slf4j.org/codes.html#version_mismatch for further details.");
            }
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        catch (Throwable t) {
            Util.report("Unexpected problem occured during version sanity check", t);
        }
    }

    /**
     * Calling getSingleton loads the binder; if that succeeds the state becomes 3. A
     * NoClassDefFoundError about the binder switches to the no-op state 4 without throwing, while
     * one about any other class marks failure and is rethrown. A NoSuchMethodError on getSingleton
     * sets state 2 and is rethrown, and any other NoSuchMethodError is rethrown with the state
     * left at 1. Other exceptions mark failure and are wrapped. cleanup runs in finally, so
     * substitute loggers are settled on every path.
     */
    private static final void bindStaticLoggerBinder() {
        try {
            Set<URL> set = null;
            if (!isAndroid()) {
                set = findBinderUrls();
                warnMultipleBindings(set);
            }
            StaticLoggerBinder.getSingleton();
            LoggerFactory.INITIALIZATION_STATE = 3;
            // The set is null on Android, and reportActualBinding then prints nothing; otherwise
            // the bound factory is named only when several copies were found.
            reportActualBinding(set);
        }
        catch (NoClassDefFoundError noClassDefFoundError) {
            if (!isBinderClassName(noClassDefFoundError.getMessage())) {
                failInitialization(noClassDefFoundError);
                throw noClassDefFoundError;
            }
            LoggerFactory.INITIALIZATION_STATE = 4;
            Util.report("Failed to load class \"org.slf4j.impl.StaticLoggerBinder\".");
            Util.report("Defaulting to no-operation (NOP) logger implementation");
            Util.report("");
        }
        catch (NoSuchMethodError noSuchMethodError) {
            final String message = noSuchMethodError.getMessage();
            if (message != null && message.contains("org.slf4j.impl.StaticLoggerBinder.getSingleton()")) {
                LoggerFactory.INITIALIZATION_STATE = 2;
                Util.report("slf4j-api 1.6.x (or later) is incompatible with this binding.");
                Util.report("Your binding is version 1.5.5 or earlier.");
                Util.report("Upgrade your binding to version 1.6.x.");
            }
            throw noSuchMethodError;
        }
        catch (Exception ex) {
            failInitialization(ex);
            throw new IllegalStateException("Unexpected initialization failure", ex);
        }
        finally {
            cleanup();
        }
    }

    /**
     * When the detection property is set, reports a mismatch if the class the logger is named
     * after is neither the calling class nor a subtype of it. For example, a logger for Foo
     * requested from Bar is reported unless Foo is Bar or extends it. The logger is returned
     * either way.
     */
    public static Logger getLogger(final Class<?> clazz) {
        final Logger logger = getLogger(clazz.getName());
        if (LoggerFactory.DETECT_LOGGER_NAME_MISMATCH) {
            final Class callingClass = Util.getCallingClass();
            if (callingClass != null && isNotAssignable(clazz, callingClass)) {
                Util.report(String.format("Detected logger name mismatch. Given name: \"%s\"; computed name: \"%s\".", logger.getName(), callingClass.getName()));
                Util.report("");
            }
        }
        return logger;
    }
}
