/*
 * Prints a Base64-encoded document on a local printer chosen from the user's settings. print
 * checks the document and may save a decoded copy to the user's copy folder. It then picks the
 * label or document printer by document type and finds it by exact name among the services the
 * Java print system reports. After checking the printer's state, it hands the bytes to PDFBox for
 * PDF content or sends them raw otherwise. Expected failures come back as PrintingStatus values
 * instead of exceptions, and printers are looked up again on every call rather than cached.
 */
package com.galnera.printegrator.core.printing;

import com.galnera.printegrator.core.model.PrintingStatus;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Document;
import com.galnera.printegrator.core.utils.FileUtils;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterState;
import javax.print.attribute.standard.PrinterStateReasons;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.Orientation;
import org.apache.pdfbox.printing.PDFPageable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PrintingService {

    /**
     * Used only for the optional document copy, both for the folder check and the file write.
     */
    @Inject
    private FileUtils fileUtils;

    private static final Logger log = LoggerFactory.getLogger(PrintingService.class);

    /**
     * Passing null for both flavor and attributes asks for every installed service with no
     * filtering; the result is a fixed-size list backed by the returned array.
     */
    public List<PrintService> lookupServices() {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        return Arrays.asList(services);
    }

    /**
     * Matches the name exactly and case-sensitively, taking the first match in lookup order; an
     * empty Optional means no installed service has that name.
     */
    public Optional<PrintService> getService(String printServiceName) {
        List<PrintService> allServices = lookupServices();

        return allServices.stream()
                .filter(service -> StringUtils.equals(printServiceName, service.getName()))
                .findFirst();
    }

    /**
     * The checks run in a fixed order and the first one that fails decides the status.
     * userToPrintAs must not be null. The copy is written before any printer check, so it is saved
     * even when printing fails later.
     */
    public PrintingStatus print(Document document, User userToPrintAs) {
        if(document == null || StringUtils.isBlank(document.getData())) {
            return PrintingStatus.MALFORMED_DOCUMENT;
        }

        if(StringUtils.isNotBlank(userToPrintAs.getDocumentCopyLocation())) {
            this.printFile(document, userToPrintAs.getDocumentCopyLocation());
        }

        byte[] documentData = Base64.decodeBase64(document.getData());
        String printerAddress = this.getPrinterAddress(document, userToPrintAs);

        if(StringUtils.isBlank(printerAddress)) {
            log.warn("User {} does not have a printer for the document type {}", userToPrintAs.getAlias(),
                    Document.getDocName(document.getType()));
            return PrintingStatus.NO_PRINTER;
        }

        Optional<PrintService> printerOpt = this.getService(printerAddress);

        if(!printerOpt.isPresent()) {
            log.error("User {}'s printer with address {} could not be found!", userToPrintAs.getAlias(), printerAddress);
            return PrintingStatus.PRINTER_NOT_FOUND;
        }

        PrintService printer = printerOpt.get();
        // A printer that does not report these attributes gives null, and both checks below then
        // let the job through.
        PrinterState printerState = printer.getAttribute(PrinterState.class);

        if(PrinterState.STOPPED.equals(printerState)) {
            PrinterStateReasons reasons = printer.getAttribute(PrinterStateReasons.class);
            log.error("User {}'s printer with address {} requires your attention! Current reasons {}",
                    userToPrintAs.getAlias(), printerAddress, reasons);
            return PrintingStatus.PRINTER_STOPPED_STATE;
        }

        PrinterIsAcceptingJobs acceptingJobs = printer.getAttribute(PrinterIsAcceptingJobs.class);

        if(PrinterIsAcceptingJobs.NOT_ACCEPTING_JOBS == acceptingJobs) {
            log.error("User {}'s printer with address {} is not accepting jobs at this moment!",
                    userToPrintAs.getAlias(), printerAddress);
            return PrintingStatus.PRINTER_NOT_ACCEPTING_JOBS;
        }

        // Only the exact lowercase "pdf" content type takes the PDF path; any other value,
        // including null, is sent as raw bytes.
        if("pdf".equals(document.getContentType())) {
            return this.printPdf(documentData, printer);
        } else {
            return this.printRaw(documentData, printer);
        }
    }

    /**
     * Does nothing when the folder is not readable and writable. The file name joins the document
     * name, five random UUID characters, the doc type name and the content type; for example, name
     * "A1" with content type "pdf" gives "A1_3f2a9_<type name>.pdf".
     */
    private void printFile(Document document, String documentCopyLocation) {
        if(fileUtils.isReadWritable(documentCopyLocation)) {
            String docTypeSuffix = Document.getDocName(document.getType());
            String randomized = UUID.randomUUID().toString().substring(0, 5);
            String filename = document.getName() + "_" + randomized + "_" + docTypeSuffix + "."
                    + document.getContentType();

            File copyFolder = new File(documentCopyLocation);
            File docCopy = new File(copyFolder, filename);

            // The name comes from the document itself, so separators or ".." in it could resolve
            // outside the folder; such copies are skipped.
            if(!this.isInsideFolder(copyFolder, docCopy)) {
                log.warn("Document copy {} is not located inside {}, skipping copy", filename, documentCopyLocation);
                return;
            }

            fileUtils.writeFileContent(docCopy, Base64.decodeBase64(document.getData()));
        }
    }

    /**
     * Canonical paths resolve "..", and Path.startsWith compares whole name elements, so
     * "/copies2/a" does not count as inside "/copies". The folder itself is rejected, and a path
     * that cannot be resolved yields false.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            Path base = folder.getCanonicalFile().toPath();
            Path target = file.getCanonicalFile().toPath();
            return target.startsWith(base) && !target.equals(base);
        } catch(IOException e) {
            log.error("Could not resolve document copy location", e);
            return false;
        }
    }

    /**
     * AUTOSENSE leaves format detection to the print service, and no request attributes are
     * passed.
     */
    private PrintingStatus printRaw(byte[] documentData, PrintService printService) {
        ByteArrayInputStream inputData = new ByteArrayInputStream(documentData);

        try {
            Doc printableDoc = new SimpleDoc(inputData, DocFlavor.INPUT_STREAM.AUTOSENSE, null);
            DocPrintJob printJob = printService.createPrintJob();
            printJob.print(printableDoc, null);

            return PrintingStatus.PRINTING_OK;
        } catch(PrintException e) {
            log.error(String.format("Could not print PDF on printer %s", printService.getName()), e);
            return PrintingStatus.PRINTING_NOT_OK;
        } finally {
            IOUtils.closeQuietly(inputData);
        }
    }

    /**
     * pdfDocument stays null if loading fails, and the finally block still runs. A load error maps
     * to MALFORMED_DOCUMENT and a print error maps to PRINTING_NOT_OK.
     */
    private PrintingStatus printPdf(byte[] documentData, PrintService printService) {
        PDDocument pdfDocument = null;
        // On macOS the pages are rasterized at 203 DPI; elsewhere 0 leaves rasterizing off
        int potentialDpiRasterizer = SystemUtils.IS_OS_MAC ? 203 : 0;

        try {
            pdfDocument = PDDocument.load(documentData);
            PrinterJob job = PrinterJob.getPrinterJob();
            // The false argument turns off drawing a page border.
            PDFPageable pageable = new PDFPageable(pdfDocument, Orientation.AUTO, false,
                    potentialDpiRasterizer);
            job.setPageable(pageable);
            job.setPrintService(printService);
            job.print();

            return PrintingStatus.PRINTING_OK;
        } catch(IOException e) {
            log.error("Failed to read PDF document! Malformed?", e);
            return PrintingStatus.MALFORMED_DOCUMENT;
        } catch(PrinterException e) {
            log.error(String.format("Could not print PDF on printer %s", printService.getName()), e);
            return PrintingStatus.PRINTING_NOT_OK;
        } finally {
            IOUtils.closeQuietly(pdfDocument);
        }
    }

    /**
     * Type 1 selects the label printer; every other type, such as 0 or 2, selects the document
     * printer.
     */
    private String getPrinterAddress(Document document, User user) {
        return 1 == document.getType() ? user.getLabelPrinterAddress() : user.getDocumentPrinterAddress();
    }
}
