/*
 * Console form of the operator prompts: information goes to stdout, warnings to stderr, and
 * questions are printed and then answered by reading one line from standard input. Each prompt
 * starts with a tag naming the kind of answer expected, followed by the header in upper case. Read
 * failures and blank, unreadable or out-of-range answers all end as a refusal or an empty result
 * rather than an exception.
 */
package com.galnera.printegrator.core.console;

import com.galnera.printegrator.core.utils.AttentionSeeker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class SystemOutAttentionSeeker implements AttentionSeeker {

    /**
     * The reader over System.in is created once and kept for the bean's lifetime, so every prompt
     * reads from the same buffer.
     */
    private final InputStreamReader isr;
    private final BufferedReader reader;

    public SystemOutAttentionSeeker(){
        isr = new InputStreamReader(new BufferedInputStream(System.in));
        reader = new BufferedReader(isr);
    }

    @Override
    public void showInfo(String headerText, String contentText) {
        System.out.println(String.format("--INFO-- %s %s", formatHeader(headerText), contentText));
    }

    @Override
    public void showWarning(String headerText, String contentText) {
        System.err.println(String.format("--WARNING-- %s %s", formatHeader(headerText), contentText));
    }

    @Override
    public boolean confirmAction(String headerText, String contentText) {
        System.out.println(String.format("--CONFIRM ACTION (Y/N)-- %s %s", formatHeader(headerText), contentText));
        try {
            String answer = reader.readLine();
            // Only 'Y' or 'y' confirms; any other text, an empty line or the null returned at end
            // of input counts as no.
            return "Y".equalsIgnoreCase(answer);
        } catch (IOException e) {
            System.err.println("ERR! Could not read input. Won't confirm action");
            return false;
        }
    }

    @Override
    public Optional<String> askForInput(String headerText, String contentText) {
        System.out.println(String.format("--INPUT (Send blank input to cancel)-- %s %s", formatHeader(headerText), contentText));
        try {
            String answer = reader.readLine();
            // Blank answers, including whitespace-only lines and the null returned at end of
            // input, come back as an empty Optional.
            return StringUtils.isNotBlank(answer) ? Optional.of(answer) : Optional.empty();
        } catch (IOException e) {
            System.err.println("ERR! Could not read input. Cancelling input");
            return Optional.empty();
        }
    }

    @Override
    public <T> Optional<T> askForSelection(String headerText, String contentText, T defaultSelection, List<T> choices) {
        System.out.println(String.format("--SELECT (use numbers, 0 to cancel)-- %s %s", formatHeader(headerText), contentText));
        for (int i = 0; i < choices.size(); i++){
            T item = choices.get(i);
            // The default choice, found by equals, is marked with '<-- ' before its text;
            // numbering starts at 1 so that 0 stays free for cancel.
            boolean defaultItem = item.equals(defaultSelection);
            System.out.println(String.format("%d. %s%s", i + 1, defaultItem ? "<-- " : "", item));
        }

        try {
            String answer = reader.readLine();
            // Non-numeric text and null both parse as 0, so they cancel like an explicit 0.
            // Example: with three choices, '2' returns the second one, while '4' or '-1' prints an
            // error and returns empty.
            int intAnswer = parseInt(answer);
            if(intAnswer == 0){ // cancelled
                return Optional.empty();
            } else if(intAnswer < 0 || intAnswer > choices.size()) {
                System.err.println("ERR! Invalid numerical choice. Cancelling selection");
                return Optional.empty();
            } else {
                return Optional.of(choices.get(intAnswer - 1));
            }
        } catch (IOException e) {
            System.err.println("ERR! Could not read input. Cancelling selection");
            return Optional.empty();
        }
    }

    private String formatHeader(String headerText){
        // Blank or null headers print as nothing, leaving only the tag and the content.
        if(StringUtils.isBlank(headerText)){
            return "";
        }

        return headerText.toUpperCase();
    }

    private int parseInt(String text){
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e){
            return 0;
        }
    }
}
