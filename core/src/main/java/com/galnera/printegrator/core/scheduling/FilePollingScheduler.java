/*
 * Keeps one fixed-rate polling job per eligible user, where eligible means the file watcher is
 * enabled and the watch path is read-writable. At startup every eligible user is scheduled, then
 * the service subscribes to user changes. An update cancels any running poller and starts a fresh
 * one if the user still qualifies; a delete only cancels. runningPollers maps each user to its
 * scheduled future and is what isPolling, startPolling and stopPolling share.
 */
package com.galnera.printegrator.core.scheduling;

import com.galnera.printegrator.core.events.UserChanges;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.settings.UserSettingsService;
import com.galnera.printegrator.core.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Service;

@Service
public class FilePollingScheduler {

    private static final Logger log = LoggerFactory.getLogger(FilePollingScheduler.class);

    @Inject
    private UserSettingsService userService;
    @Inject
    private TaskScheduler scheduler;
    @Inject
    private FileUtils fileUtils;

    @Inject
    private ApplicationContext context;

    /**
     * Filled by startPolling and emptied by stopPolling; a user has an entry exactly while its
     * poller is scheduled here.
     */
    private final Map<User, ScheduledFuture> runningPollers = new HashMap<>();

    @PostConstruct
    public void startSchedulers() {

        userService.getAllUsers()
                .stream()
                .filter(this::validForPolling)
                .forEach(this::startPolling);

        // Subscriptions are made after the initial pollers are started.
        UserChanges.onUpdate(this::restartPoller);
        UserChanges.onDelete(this::stopPoller);
    }

    private void restartPoller(final User updatedUser) {

        // Stop the file poller only if it is currently running

        if (isPolling(updatedUser)) {
            // Cancelling first keeps a restart from leaving the old poller running alongside the
            // new one, and picks up a changed interval or path.
            stopPolling(updatedUser);
        }

        // Start the file poller only if the file watcher is enabled and the poll path is valid

        if (validForPolling(updatedUser)) {
            startPolling(updatedUser);
        }
    }

    private void stopPoller(final User deletedUser) {

        // Stop the file poller only if it is currently running

        if (isPolling(deletedUser)) {
            stopPolling(deletedUser);
        }
    }

    private boolean isPolling(final User user) {
        return runningPollers.containsKey(user);
    }

    private void stopPolling(final User user) {
        log.info("Stopping file poller for user {}", user.getAlias());

        final ScheduledFuture scheduledFuture = runningPollers.get(user);
        // cancel(true) also interrupts a pass that is running at that moment; removing the entry
        // afterwards makes isPolling return false.
        scheduledFuture.cancel(true);

        runningPollers.remove(user);
    }

    private void startPolling(final User user) {
        log.info("Starting file poller for user {}", user.getAlias());

        final FilePollingJob job = context.getBean(FilePollingJob.class, user);
        // Converts the interval to milliseconds, e.g. 30 seconds gives a period of 30000.
        final long period = user.getPollingIntervalSeconds() * 1_000;

        // The returned future is the only handle for cancelling this poller later.
        final ScheduledFuture<?> scheduledFuture = scheduler.scheduleAtFixedRate(job, period);

        runningPollers.put(user, scheduledFuture);
    }

    private boolean validForPolling(final User user) {
        return user.isEnableFileWatcher() && fileUtils.isReadWritable(user.getWatchingPath());
    }
}
