#!/usr/bin/env bash
# Printer stand-in setup (run as root): starts CUPS if it is not running and makes two raw queues,
# LabelPrinter -> socket://127.0.0.1:9100 and DocumentPrinter -> socket://127.0.0.1:9101, whose far
# end is the printer stand-in (PrinterStub). Needs Debian's cups and cups-bsd (the JDK prints
# through lpr).
set -euo pipefail

if ! lpstat -r 2>/dev/null | grep -q "is running"; then
    mkdir -p /run/cups
    cupsd
    for _ in $(seq 1 50); do lpstat -r 2>/dev/null | grep -q "is running" && break; sleep 0.2; done
fi
lpadmin -p LabelPrinter -E -v socket://127.0.0.1:9100
lpadmin -p DocumentPrinter -E -v socket://127.0.0.1:9101
lpstat -p
