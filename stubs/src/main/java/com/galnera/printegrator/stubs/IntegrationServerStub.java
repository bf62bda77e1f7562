/*
 * Answers the four endpoints with JSON computed from in-memory maps that start empty on each
 * start. A request's user name, domain and password must match one of the given accounts exactly,
 * and every user of a domain sees that domain's consignments. A new order gets the number 70 plus
 * an eight-digit counter, and the same order number sent again only adds packages. Print requests
 * return documents only for known consignments and package ids. Support messages are written to
 * disk, into folder names that draw on the same counter.
 */
package com.galnera.printegrator.stubs;

import com.galnera.printegrator.core.model.Consignment;
import com.galnera.printegrator.core.model.GoodsItem;
import com.galnera.printegrator.core.model.communication.Authentication;
import com.galnera.printegrator.core.model.communication.Document;
import com.galnera.printegrator.core.model.communication.Errors;
import com.galnera.printegrator.core.model.communication.Request;
import com.galnera.printegrator.core.model.communication.consignment.ConsignmentLookupRequest;
import com.galnera.printegrator.core.model.communication.consignment.ConsignmentLookupResponse;
import com.galnera.printegrator.core.model.communication.consignment.ConsignmentRequest;
import com.galnera.printegrator.core.model.communication.consignment.ConsignmentResponse;
import com.galnera.printegrator.core.model.communication.consignment.ConsignmentResponses;
import com.galnera.printegrator.core.model.communication.print.PrintRequest;
import com.galnera.printegrator.core.model.communication.print.PrintResponse;
import com.galnera.printegrator.core.model.communication.print.PrintResponses;
import com.galnera.printegrator.core.model.communication.support.SupportRequest;
import com.galnera.printegrator.core.model.communication.support.SupportResponse;
import com.galnera.printegrator.core.model.constants.GalneraEnv;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * Stand-in for the Galnera integration server, for trying and testing the program here: not the
 * real server. It answers the four endpoints of GalneraEnv on localhost, knows the accounts it is
 * given, keeps the consignments it is sent in memory and computes every answer from them. Shipment
 * files are in its own plain format (see ShipmentFile and the README).
 *
 * Start: java -jar stubs/target/stubs.jar [accounts file | userName:domain:password ...]
 * An accounts file holds one userName:domain:password a line. Support messages are stored under
 * the folder of the system property stub.supportFolder (default support-messages).
 */
public class IntegrationServerStub {

    private final ObjectMapper json = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final List<String> accounts;
    private final Path supportFolder;
    /** Consignments by consignment number, and the domain each belongs to. */
    private final Map<String, Consignment> consignments = new LinkedHashMap<>();
    private final Map<String, String> owners = new LinkedHashMap<>();
    private final AtomicInteger numbers = new AtomicInteger();

    public IntegrationServerStub(List<String> accounts, Path supportFolder) {
        this.accounts = accounts;
        this.supportFolder = supportFolder;
    }

    public static void main(String[] args) throws IOException {
        List<String> accounts = new ArrayList<>();
        for (String arg : args) {
            if (Files.isRegularFile(Paths.get(arg))) {
                Files.readAllLines(Paths.get(arg)).stream().map(String::trim).filter(line -> !line.isEmpty()).forEach(accounts::add);
            } else {
                accounts.add(arg);
            }
        }
        Path supportFolder = Paths.get(System.getProperty("stub.supportFolder", "support-messages"));
        new IntegrationServerStub(accounts, supportFolder).start(8080);
        System.out.println("Integration server stand-in listening on http://localhost:8080 for " + accounts.size() + " account(s)");
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(GalneraEnv.CONSIGNMENT_EP, exchange -> answer(exchange, incoming(read(exchange, ConsignmentRequest.class))));
        server.createContext(GalneraEnv.PRINT_EP, exchange -> answer(exchange, print(read(exchange, PrintRequest.class))));
        server.createContext(GalneraEnv.LOOKUP_EP, exchange -> answer(exchange, lookup(read(exchange, ConsignmentLookupRequest.class))));
        server.createContext(GalneraEnv.SUPPORT_EP, exchange -> answer(exchange, support(exchange)));
        server.start();
        return server;
    }

    private <T> T read(HttpExchange exchange, Class<T> type) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            return json.readValue(body, type);
        }
    }

    private void answer(HttpExchange exchange, Object response) throws IOException {
        byte[] body = json.writeValueAsBytes(response);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The domain of a request's credentials, or null when no account has them. The users of one
     * domain share its consignments, so an alternative user can print what another user sent.
     */
    private String account(Request request) {
        Authentication auth = request.getAuth();
        String key = auth == null ? null : auth.getUserName() + ":" + auth.getDomain() + ":" + auth.getPassword();
        return accounts.contains(key) ? auth.getDomain() : null;
    }

    private static Errors error(String code, String description) {
        Errors error = new Errors();
        error.setCode(code);
        error.setDescription(description);
        return error;
    }

    synchronized ConsignmentResponses incoming(ConsignmentRequest request) {
        ConsignmentResponses responses = new ConsignmentResponses();
        String account = account(request);
        if (account == null) {
            responses.setError(error("INCORRECTAUTH", "Unknown user name, domain or password"));
            return responses;
        }
        List<ShipmentFile.Line> lines;
        try {
            lines = ShipmentFile.parse(new String(Base64.decodeBase64(request.getContent()), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            responses.setError(error("PARSE_ERROR", e.getMessage()));
            return responses;
        }
        StringBuilder summary = new StringBuilder();
        for (ShipmentFile.Line line : lines) {
            ConsignmentResponse response = consignment(account, line);
            responses.getResponses().add(response);
            summary.append(line.orderNo).append(';').append(response.getConsignmentNo() == null ? "" : response.getConsignmentNo()).append(';')
                    .append(outcome(response)).append('\n');
        }
        responses.setResponseFile(summary.toString());
        return responses;
    }

    private static String outcome(ConsignmentResponse response) {
        if (response.getValidationErrors() != null) {
            List<String> messages = new ArrayList<>();
            response.getValidationErrors().forEach(error -> messages.add(error.getProperty("msg")));
            return "INVALID " + String.join(", ", messages);
        }
        return (response.isConsignmentCreated() ? "CREATED" : "UPDATED") + (response.isConsignmentClosed() ? " CLOSED" : "");
    }

    private ConsignmentResponse consignment(String account, ShipmentFile.Line line) {
        ConsignmentResponse response = new ConsignmentResponse();
        response.setOrderNo(line.orderNo);
        response.setAlternativeUser(line.alternativeUser);
        Consignment existing = byOrderNo(account, line.orderNo);
        if (existing == null) {
            List<String> messages = validate(line);
            if (!messages.isEmpty()) {
                List<Properties> errors = new ArrayList<>();
                for (String message : messages) {
                    Properties error = new Properties();
                    error.setProperty("msg", message);
                    errors.add(error);
                }
                response.setValidationErrors(errors);
                response.setErrorLabel(Map.of("zpl", Documents.errorLabel(line.orderNo, messages, "zpl"),
                        "pdf", Documents.errorLabel(line.orderNo, messages, "pdf")));
                return response;
            }
            existing = new Consignment();
            existing.setConsignmentNo(String.format("70%08d", numbers.incrementAndGet()));
            existing.setOrderNo(line.orderNo);
            existing.setFromZip(line.fromZip);
            existing.setFromCity(line.fromCity);
            existing.setFromCountry(line.fromCountry);
            existing.setToZip(line.toZip);
            existing.setToCity(line.toCity);
            existing.setToCountry(line.toCountry);
            consignments.put(existing.getConsignmentNo(), existing);
            owners.put(existing.getConsignmentNo(), account);
            addPackages(existing, line.packages);
            response.setConsignmentCreated(true);
        } else if (!line.packages.isEmpty()) {
            response.setAddedPackageIds(addPackages(existing, line.packages));
            response.setConsignmentUpdated(true);
        }
        response.setConsignmentId(existing.getConsignmentNo());
        response.setConsignmentNo(existing.getConsignmentNo());
        response.setConsignmentClosed(line.close);
        return response;
    }

    private static List<String> validate(ShipmentFile.Line line) {
        List<String> messages = new ArrayList<>();
        String[][] required = {{line.orderNo, "Order number"}, {line.fromZip, "Sender zip"}, {line.toZip, "Receiver zip"},
                {line.toCity, "Receiver city"}, {line.toCountry, "Receiver country"}};
        for (String[] field : required) {
            if (field[0].isEmpty()) {
                messages.add(field[1] + " is missing");
            }
        }
        if (line.packages.isEmpty()) {
            messages.add("No packages");
        }
        return messages;
    }

    private List<String> addPackages(Consignment consignment, List<ShipmentFile.Package> packages) {
        List<String> ids = new ArrayList<>();
        for (ShipmentFile.Package pkg : packages) {
            GoodsItem item = new GoodsItem();
            String id = consignment.getConsignmentNo() + "-" + (consignment.getGoodsItems().size() + 1);
            item.getPackageIds().add(id);
            item.setPackageType(pkg.type);
            item.setWeight(pkg.weight);
            item.setWeightUnit("kg");
            item.setLength(pkg.length);
            item.setWidth(pkg.width);
            item.setHeight(pkg.height);
            item.setLwhUnit("cm");
            consignment.getGoodsItems().add(item);
            consignment.setTotalWeight(consignment.getTotalWeight() + pkg.weight);
            consignment.setTotalVolume(consignment.getTotalVolume() + pkg.length * pkg.width * pkg.height / 1_000_000F);
            ids.add(id);
        }
        consignment.setTotalWeightUnit("kg");
        consignment.setTotalVolumeUnit("m3");
        return ids;
    }

    private Consignment byOrderNo(String account, String orderNo) {
        return consignments.values().stream()
                .filter(c -> c.getOrderNo().equals(orderNo) && account.equals(owners.get(c.getConsignmentNo())))
                .findFirst().orElse(null);
    }

    private Consignment byConsignmentNo(String account, String consignmentNo) {
        return consignmentNo != null && account.equals(owners.get(consignmentNo)) ? consignments.get(consignmentNo) : null;
    }

    synchronized PrintResponses print(PrintRequest request) {
        PrintResponses responses = new PrintResponses();
        String account = account(request);
        if (account == null) {
            responses.setError(error("INCORRECTAUTH", "Unknown user name, domain or password"));
            return responses;
        }
        Map<String, List<String>> wanted = new LinkedHashMap<>();
        if (request.getConsignmentMap() != null) {
            wanted.putAll(request.getConsignmentMap());
        } else if (request.getConsignmentNos() != null) {
            request.getConsignmentNos().forEach(consignmentNo -> wanted.put(consignmentNo, null));
        }
        Map<String, PrintResponse> results = new LinkedHashMap<>();
        wanted.forEach((consignmentNo, packageIds) -> results.put(consignmentNo, documents(account, consignmentNo, packageIds, request)));
        responses.setResults(results);
        return responses;
    }

    private PrintResponse documents(String account, String consignmentNo, List<String> packageIds, PrintRequest request) {
        PrintResponse response = new PrintResponse();
        Consignment consignment = byConsignmentNo(account, consignmentNo);
        if (consignment == null) {
            response.setErrors(List.of(error("ERR_CONSIGNMENT_NOT_FOUND", "No consignment " + consignmentNo)));
            return response;
        }
        List<String> allIds = new ArrayList<>();
        consignment.getGoodsItems().forEach(item -> allIds.addAll(item.getPackageIds()));
        List<String> ids = packageIds == null ? allIds : packageIds;
        if (!allIds.containsAll(ids)) {
            response.setErrors(List.of(error("ERR_PACKAGEID_NOT_FOUND", "Unknown package id in " + ids)));
            return response;
        }
        List<Document> documents = new ArrayList<>();
        if ((request.getType() & Documents.LABEL) != 0) {
            ids.forEach(id -> documents.add(Documents.label(consignment, id, request.getFormat())));
        }
        if ((request.getType() & Documents.WAYBILL) != 0) {
            documents.add(Documents.waybill(consignment));
        }
        response.setDocuments(documents);
        return response;
    }

    synchronized ConsignmentLookupResponse lookup(ConsignmentLookupRequest request) {
        ConsignmentLookupResponse response = new ConsignmentLookupResponse();
        String account = account(request);
        if (account == null) {
            response.setError(error("INCORRECTAUTH", "Unknown user name, domain or password"));
            return response;
        }
        Consignment found = request.getConsignmentNo() != null ? byConsignmentNo(account, request.getConsignmentNo()) : byOrderNo(account, request.getOrderNo());
        if (found == null) {
            response.setError(error("ERR_CONSIGNMENT_NOT_FOUND", "No such consignment"));
        }
        response.setConsignment(found);
        return response;
    }

    /** Takes the multipart parts supportRequest (JSON) and, when sent, logFile, and stores both. */
    private SupportResponse support(HttpExchange exchange) throws IOException {
        SupportResponse response = new SupportResponse();
        Map<String, FileItem> parts = new LinkedHashMap<>();
        try {
            new FileUpload(new DiskFileItemFactory()).parseParameterMap(new ExchangeContext(exchange)).forEach((name, items) -> parts.put(name, items.get(0)));
        } catch (FileUploadException e) {
            response.setError(error("SYSTEM_ERROR", e.getMessage()));
            return response;
        }
        FileItem requestPart = parts.get("supportRequest");
        SupportRequest request = requestPart == null ? null : json.readValue(requestPart.get(), SupportRequest.class);
        if (request == null || account(request) == null) {
            response.setError(error("INCORRECTAUTH", "Unknown user name, domain or password"));
            return response;
        }
        synchronized (this) {
            Path folder = supportFolder.resolve("message-" + System.currentTimeMillis() + "-" + numbers.incrementAndGet());
            Files.createDirectories(folder);
            Files.writeString(folder.resolve("message.txt"), "From: " + request.getEmail() + "\nUser: " + request.getAuth().getUserName()
                    + "\nVersion: " + request.getCurrentVersion() + "\nSubject: " + request.getSubject() + "\n\n" + request.getBody() + "\n");
            if (parts.containsKey("logFile")) {
                Files.write(folder.resolve("application.log"), parts.get("logFile").get());
            }
        }
        response.setSuccessful(true);
        return response;
    }

    /** Hands an exchange's body to commons-fileupload. */
    private static class ExchangeContext implements UploadContext {
        private final HttpExchange exchange;

        ExchangeContext(HttpExchange exchange) {
            this.exchange = exchange;
        }

        @Override
        public String getCharacterEncoding() {
            return StandardCharsets.UTF_8.name();
        }

        @Override
        public String getContentType() {
            return exchange.getRequestHeaders().getFirst("Content-Type");
        }

        @Override
        public int getContentLength() {
            return (int) contentLength();
        }

        @Override
        public long contentLength() {
            String length = exchange.getRequestHeaders().getFirst("Content-Length");
            return length == null ? -1 : Long.parseLong(length);
        }

        @Override
        public InputStream getInputStream() {
            return exchange.getRequestBody();
        }
    }
}
