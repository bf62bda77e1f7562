package com.galnera.printegrator.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the integration server stand-in: reads the stand-in's own shipment file format, one
 * consignment per line, fields separated by ';':
 * orderNo;fromZip;fromCity;fromCountry;toZip;toCity;toCountry;packages[;alias[;CLOSE]]
 * where packages is a comma-separated list of type:weightKg:LxWxHcm. Blank lines and lines that
 * start with '#' are skipped.
 */
public class ShipmentFile {

    public static class Line {
        String orderNo;
        String fromZip;
        String fromCity;
        String fromCountry;
        String toZip;
        String toCity;
        String toCountry;
        final List<Package> packages = new ArrayList<>();
        String alternativeUser;
        boolean close;
    }

    public static class Package {
        String type;
        float weight;
        float length;
        float width;
        float height;
    }

    /** Throws IllegalArgumentException for content that is not in the format. */
    public static List<Line> parse(String content) {
        List<Line> lines = new ArrayList<>();
        for (String text : content.split("\\r?\\n")) {
            if (!text.isBlank() && !text.startsWith("#")) {
                lines.add(parseLine(text));
            }
        }
        if (lines.isEmpty()) {
            throw new IllegalArgumentException("The file holds no consignment");
        }
        return lines;
    }

    private static Line parseLine(String text) {
        String[] fields = Arrays.stream(text.split(";", -1)).map(String::trim).toArray(String[]::new);
        if (fields.length < 8 || fields.length > 10 || (fields.length == 10 && !fields[9].isEmpty() && !"CLOSE".equals(fields[9]))) {
            throw new IllegalArgumentException("Line is not in the format: " + text);
        }
        Line line = new Line();
        line.orderNo = fields[0];
        line.fromZip = fields[1];
        line.fromCity = fields[2];
        line.fromCountry = fields[3];
        line.toZip = fields[4];
        line.toCity = fields[5];
        line.toCountry = fields[6];
        if (!fields[7].isEmpty()) {
            for (String spec : fields[7].split(",")) {
                line.packages.add(parsePackage(spec.trim()));
            }
        }
        line.alternativeUser = fields.length > 8 && !fields[8].isEmpty() ? fields[8] : null;
        line.close = fields.length == 10 && "CLOSE".equals(fields[9]);
        return line;
    }

    private static Package parsePackage(String spec) {
        String[] parts = spec.split(":");
        String[] size = parts.length == 3 ? parts[2].split("x") : new String[0];
        if (size.length != 3 || parts[0].isEmpty()) {
            throw new IllegalArgumentException("Package is not type:weight:LxWxH: " + spec);
        }
        Package pkg = new Package();
        pkg.type = parts[0];
        pkg.weight = Float.parseFloat(parts[1]);
        pkg.length = Float.parseFloat(size[0]);
        pkg.width = Float.parseFloat(size[1]);
        pkg.height = Float.parseFloat(size[2]);
        return pkg;
    }
}
