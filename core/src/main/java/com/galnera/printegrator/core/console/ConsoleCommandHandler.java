/*
 * Reads operator commands from standard input one line at a time and dispatches each to a handler
 * that prints its result to the console. The first space-separated word selects a Command
 * case-insensitively, and the remaining words become arguments, used only by PRINT. Handlers read
 * from the injected history, user settings and statistics services, queue print jobs on the
 * PrintProcessor, or end the JVM on EXIT. History lists are read while holding each service's
 * monitor.
 */
package com.galnera.printegrator.core.console;

import com.galnera.printegrator.core.consumer.PrintProcessor;
import com.galnera.printegrator.core.consumer.dto.PrintJob;
import com.galnera.printegrator.core.history.HistoryService;
import com.galnera.printegrator.core.model.IntegrationHistoryItem;
import com.galnera.printegrator.core.model.PrintingHistoryItem;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.settings.UserSettingsService;
import com.galnera.printegrator.core.stats.StatisticsService;
import com.galnera.printegrator.core.utils.InputData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.apache.pdfbox.io.IOUtils;
import org.springframework.stereotype.Component;

@Component
public class ConsoleCommandHandler {

    /**
     * The two HistoryService fields are told apart by their type argument, one per kind of history
     * item.
     */
    @Inject
    private HistoryService<IntegrationHistoryItem> integrationHistoryService;

    @Inject
    private HistoryService<PrintingHistoryItem> printingHistoryService;

    @Inject
    private PrintProcessor printProcessor;

    @Inject
    private UserSettingsService userSettingsService;

    @Inject
    private StatisticsService statService;

    /**
     * On IOException or at the end of stdin the loop ends and no further commands are accepted
     * until restart; the background jobs keep running.
     */
    public void startListening() {
        // Construct BufferedReader from InputStreamReader
        InputStreamReader isr = new InputStreamReader(new BufferedInputStream(System.in));
        BufferedReader br = new BufferedReader(isr);
        String commandString;

        // The loop ends normally only when readLine returns null; EXIT leaves through System.exit
        // inside handleCommand, so the finally block does not run in that case.
        try {
            while(true) {
                System.out.println("\nReady for input. Type 'help' for available commands");
                commandString = br.readLine();
                if (commandString == null) {
                    return;
                }
                handleCommand(commandString);
            }
        } catch (IOException e){
            System.out.println("FAILED to read command! Please restart the program...");
        } finally {
            IOUtils.closeQuietly(br);
            IOUtils.closeQuietly(isr);
        }
    }

    private void handleCommand(String commandString) {
        // Example: 'print 123 user1' splits into ['print','123','user1'], giving PRINT with
        // arguments ['123','user1']. A blank line splits into [''] and a leading space gives an
        // empty first word; neither matches a command, so both are reported as unknown.
        String[] commandParts = parseArguments(commandString);
        Command command = parseCommand(commandParts[0]);
        // Copies everything after the command word; the array is empty when only a command was
        // typed.
        String[] arguments = new String[commandParts.length - 1];
        System.arraycopy(commandParts, 1, arguments, 0, commandParts.length - 1);

        if(command == null) {
            System.err.println("Unknown command: " + commandString);
            return;
        }

        if(Command.EXIT.equals(command)) {
            System.out.println("Goodbye");
            // Ends the JVM here, so no further command is read; the shutdown hook registered on
            // the context at startup still runs.
            System.exit(0);
        } else if (Command.HELP.equals(command)) {
            handleHelpCommand();
        } else if (Command.HISTORY1.equals(command)) {
            handleIntegrationHistoryCommand();
        } else if (Command.HISTORY2.equals(command)) {
            handlePrintingHistoryCommand();
        } else if(Command.USERS.equals(command)) {
            handleUsersCommand();
        } else if(Command.ADDUSER.equals(command)) {
            handleAddUserCommand();
        } else if(Command.PRINT.equals(command)) {
            handlePrintCommand(arguments);
        } else if(Command.STATS.equals(command)){
            handleStatsCommand();
        }
    }

    /**
     * An empty Optional from addNewUser means the operator cancelled, and then nothing is saved or
     * printed.
     */
    private void handleAddUserCommand() {
        System.out.println("Submit blank value to cancel");
        Optional<User> user = userSettingsService.addNewUser();

        if(user.isPresent()){ // not canceled
            // The id and alias come from the new user, while username, domain and password are
            // overwritten with placeholders before the input is passed to saveUser together with
            // that user.
            UserInput input = new UserInput();
            input.populateFrom(user.get());
            input.setUsername("CHANGE ME");
            input.setDomain("CHANGE ME");
            input.setPassword("CHANGE ME");

            userSettingsService.saveUser(input, user.get());
            System.out.println(String.format("User '%s' has been added. Please close the program and edit 'user_settings.json' to your liking.",
                            user.get().getAlias()));
        }
    }

    private void handleUsersCommand() {
        userSettingsService.getAllUsers().forEach(user -> {
            System.out.println(String.format("User{alias='%s', fileWatcherOnline=%b, watchingPath='%s' automaticPrint=%b, labelPrinter='%s'}",
                    user.getAlias(), user.isEnableFileWatcher(), user.getWatchingPath(),
                    user.isEnableAutomaticPrinting(), user.getLabelPrinterAddress()));
        });
    }

    private void handleStatsCommand() {
        System.out.println("Statistics are reset each time the program shuts down.");
        System.out.println("Printed documents: " + statService.getPrintedDocs());
        System.out.println("Failed documents: " + statService.getFailedDocs());
        System.out.println("No docs found requests: " + statService.getNoDocsFound());
        System.out.println("---");
        System.out.println("Files sent: " + statService.getFilesSent());
        System.out.println("Shipments created: " + statService.getShipmentsCreated());
        System.out.println("Invalid shipments: " + statService.getInvalidShipments());
        System.out.println("Erroneous files sent: " + statService.getErroneousFiles());
    }

    /**
     * Needs at least two arguments: the consignment number, then one or more words forming the
     * user alias; with fewer, an error is printed and nothing is queued.
     */
    private void handlePrintCommand(String[] arguments) {
        if(arguments.length < 2){
            System.err.println("Faulty number of arguments supplied. Argument 1 = consignmentNo, Argument 2 = user alias");
            return;
        }
        String consignmentNo = arguments[0];

        // remaining arguments are joined into the user alias
        String userAlias = "";
        // Example: 'PRINT 8090 my user' gives alias 'myuser', because the words are concatenated
        // without spaces; doubled spaces add empty words that change nothing.
        for (int i = 1; i < arguments.length; i++) {
            userAlias += arguments[i];
        }

        User userByAlias = userSettingsService.getUserByAlias(userAlias);
        if(userByAlias == null){
            System.err.println("No such user found, can't print.");
        } else {
            printProcessor.processAsync(PrintJob.normal(userByAlias, consignmentNo));
            System.out.println("Printjob added to queue. Check history for completion.");
        }
    }

    private String[] parseArguments(String commandString) {
        return commandString.split(" ");
    }

    private void handleIntegrationHistoryCommand() {
        // New items are appended, so the last 20 are the newest, shown oldest first. Job threads
        // add under the service's lock, so the list is read under it too.
        synchronized (integrationHistoryService) {
            List<IntegrationHistoryItem> items = integrationHistoryService.getHistoryItems();
            // Example: with 35 items, skip(15) leaves items 16 to 35; with 12 items, max(0, -8)
            // skips none.
            items.stream().skip(Math.max(0, items.size() - 20)).forEach(System.out::println);
        }
    }

    private void handlePrintingHistoryCommand() {
        // Same last-20 selection as the integration history, under this service's monitor.
        synchronized (printingHistoryService) {
            List<PrintingHistoryItem> items = printingHistoryService.getHistoryItems();
            items.stream().skip(Math.max(0, items.size() - 20)).forEach(System.out::println);
        }
    }

    private void handleHelpCommand() {
        // Commands are listed in declaration order, so the enum order decides the help output.
        for (Command cmd : Command.values()) {
            String logLine = String.format("%s - %s", cmd.name(), cmd.getDescription());
            System.out.println(logLine);
        }
    }

    /**
     * Matching is case-insensitive through toUpperCase; any word that is not exactly an enum name,
     * e.g. 'history' without its digit, yields null and is reported as unknown by the caller.
     */
    private Command parseCommand(String commandString) {
        try {
            return Command.valueOf(commandString.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException e){
            return null;
        }
    }

    /**
     * Constant names are the words typed at the prompt; the description is what HELP prints.
     */
    private enum Command {
        HELP("Shows all available commands"),
        HISTORY1("Shows the last 20 items from the integration history"),
        HISTORY2("Shows the last 20 items from the printing history"),
        USERS("Show all users"),
        ADDUSER("Add a new user"),
        PRINT("Prints all documents for a given consignment number & user (e.g 'PRINT 8090809080SE user1')"),
        STATS("Show statistics for this run"),
        EXIT("Shuts down the application");

        private String description;

        Command(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Holds a copy of a User's id, alias, username, domain and password: populateFrom reads them
     * from a user, the setters replace some of them, and applyOn writes all five back onto a user.
     */
    private class UserInput implements InputData<User> {
        private String id;
        private String alias;
        private String username;
        private String domain;
        private String password;

        @Override
        public void populateFrom(User obj) {
            this.id = obj.getId();
            this.alias = obj.getAlias();
            this.username = obj.getUserName();
            this.domain = obj.getDomainName();
            this.password = obj.getPassword();
        }

        @Override
        public void applyOn(User obj) {
            obj.setId(this.id);
            obj.setAlias(this.alias);
            obj.setUserName(this.username);
            obj.setDomainName(this.domain);
            obj.setPassword(this.password);
        }

        void setUsername(String username) {
            this.username = username;
        }

        void setDomain(String domain) {
            this.domain = domain;
        }

        void setPassword(String password) {
            this.password = password;
        }
    }
}
