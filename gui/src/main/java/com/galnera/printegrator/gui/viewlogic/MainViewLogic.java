/*
 * Handles window-wide key presses for the main view, where Ctrl+F10 cycles the target environment
 * through the available list. The list comes from the printegrator.environments property when it
 * is set, and otherwise from GalneraEnv.getAvailableInstances. A switch writes the new environment
 * to the program settings and to the settings view's model, then shows an info popup and logs the
 * change, using texts looked up in the static ENVIRONMENTS table.
 */
package com.galnera.printegrator.gui.viewlogic;

import com.galnera.printegrator.core.model.constants.GalneraEnv;
import com.galnera.printegrator.core.settings.ProgramSettingsService;
import com.galnera.printegrator.gui.utils.PopupService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class MainViewLogic implements ViewLogic {

    private static final Logger log = LoggerFactory.getLogger(MainViewLogic.class);

    /**
     * For each environment, index 0 is the popup header and index 1 is the description used in the
     * popup text and the log line.
     */
    private static final Map<GalneraEnv, String[]> ENVIRONMENTS = new HashMap<>();

    @Inject
    private PopupService popupService;
    @Inject
    private ProgramSettingsService programSettingsService;
    @Inject
    private ProgramSettingsViewLogic programSettingsViewLogic;

    /**
     * A comma-separated list of GalneraEnv names. When unset it is null, and
     * GalneraEnv.getAvailableInstances is used.
     */
    @Value("${printegrator.environments:#{null}}")
    private String developerEnvironments;

    static {
        ENVIRONMENTS.put(GalneraEnv.ST, new String[]{"System Test Mode", "SYSTEM TEST (ST)"});
        ENVIRONMENTS.put(GalneraEnv.AT, new String[]{"Acceptance Test Mode", "ACCEPTANCE TEST (AT)"});
        ENVIRONMENTS.put(GalneraEnv.RC, new String[]{"Release Candidate Test Mode", "RELEASE CANDIDATE (RC)"});
        ENVIRONMENTS.put(GalneraEnv.LOCAL, new String[]{"Development Mode", "DEVELOPMENT (LOCALHOST)"});
        ENVIRONMENTS.put(GalneraEnv.PRODUCTION, new String[]{"Live Mode", "PRODUCTION ENVIRONMENT"});
    }

    @Override
    public void initViewLogic() {}

    public void onGlobalKeyPress(KeyEvent keyEvent) {
        toggleEnvironments(keyEvent);
    }

    private void toggleEnvironments(KeyEvent keyEvent) {
        boolean controlIsDown = keyEvent.isControlDown();
        KeyCode keyCode = keyEvent.getCode();
        // Only Ctrl+F10 switches; any other key press leaves the settings alone.
        boolean validKeyCombination = KeyCode.F10.equals(keyCode) && controlIsDown;

        if (validKeyCombination) {
            GalneraEnv currentEnvironment = programSettingsService.getSettings().getEnvironment();
            List<GalneraEnv> environments = getAvailableEnvironments();
            // indexOf gives -1 when the current environment is not in the list, and (-1 + 1) %
            // size then picks the first entry.
            int currentIndex = environments.indexOf(currentEnvironment);

            // With one or no environments there is nothing to switch to, so the key press is
            // ignored.
            if (environments.size() > 1) {
                // Cycles and wraps: with [ST, AT, PRODUCTION] and AT current, (1 + 1) % 3 = 2
                // selects PRODUCTION, and from PRODUCTION (2 + 1) % 3 = 0 returns to ST.
                int nextIndex = (currentIndex + 1) % environments.size();
                GalneraEnv newEnvironment = environments.get(nextIndex);
                String[] environmentTexts = ENVIRONMENTS.get(newEnvironment);

                String mode = environmentTexts[0];
                String environmentDescription = environmentTexts[1];
                String popupContent = String.format("ApportConnect is now integrating with your %s environment. \n\r Press Ctrl + F10 again to switch target environment.", environmentDescription);
                String logInfo = String.format("TARGET ENVIRONMENT IS NOW %s", environmentDescription);

                // Both the program settings and the settings view's copy are updated so that they
                // agree on the new environment.
                programSettingsService.getSettings().setEnvironment(newEnvironment);
                programSettingsViewLogic.getSettings().setEnvironmentValue(newEnvironment);
                popupService.showInfo(mode, popupContent);
                log.info(logInfo);
            }
        }
    }

    private List<GalneraEnv> getAvailableEnvironments() {
        if (developerEnvironments != null) {
            List<GalneraEnv> devEnvironments = new ArrayList<>();
            // Names are split on commas without trimming, so each must match a GalneraEnv constant
            // exactly; "ST, AT" makes valueOf throw IllegalArgumentException on " AT".
            String[] environments = developerEnvironments.split(",");

            for (String environment : environments) {
                devEnvironments.add(GalneraEnv.valueOf(environment));
            }

            return devEnvironments;
        }

        return GalneraEnv.getAvailableInstances();
    }
}
