/*
 * Adds two diagnostic headers to each outgoing request on any HTTP client that registers it, then
 * passes the request on unchanged. One header names the client version from the environment
 * property and the operating system's name, version and architecture. The other reports JVM
 * uptime, heap in use, process CPU load and core count, all read fresh from the static management
 * beans on every call.
 */
package com.galnera.printegrator.core.config;

import com.sun.management.OperatingSystemMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.StringJoiner;

import javax.inject.Inject;

import org.springframework.core.env.Environment;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;

@Component
public class HttpInterceptor implements ClientHttpRequestInterceptor {

    @Inject private Environment environment;

    /**
     * The cast works only when the JVM supplies the extended com.sun.management bean, which is the
     * one that offers getProcessCpuLoad.
     */
    private static final OperatingSystemMXBean osInfo = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    private static final RuntimeMXBean runtimeInfo = ManagementFactory.getRuntimeMXBean();

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // add appends rather than replaces, so a request that already has a User-Agent ends up
        // carrying both values.
        request.getHeaders().add("User-Agent", buildUserAgentString());
        request.getHeaders().add("X-ApportConnect", buildApportConnectInformation());
        return execution.execute(request, body);
    }

    private String buildUserAgentString() {
        // When the property is missing, getProperty returns null and the header reads "vnull".
        final String version = this.environment.getProperty("printegrator.current.version");
        StringJoiner sj = new StringJoiner("; ", "(", ")");
        sj.add(osInfo.getName());
        sj.add(osInfo.getVersion());
        sj.add(osInfo.getArch());
        // The result has the form "<prefix> v<version> - (<os name>; <os version>; <arch>)", for
        // example ending in "(Linux; <os version>; amd64)".
        return "ApportConnect v" + version + " - " + sj.toString();
    }

    private String buildApportConnectInformation() {
        StringJoiner sj = new StringJoiner("; ");
        sj.add("Uptime " + buildUptimeString());
        // This is the heap currently in use, in bytes: allocated heap minus its free part, not
        // measured against the maximum heap.
        sj.add("Sys MemUse " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
        sj.add("VM Cpu usage: " + osInfo.getProcessCpuLoad());
        sj.add("Sys Cpu cores: " + Runtime.getRuntime().availableProcessors());
        return sj.toString();
    }

    private String buildUptimeString() {
        // For example, 3,725,000 ms gives 3725 s, which prints as 01:02:05; hours are not wrapped
        // at 24, so 100 hours prints as 100:00:00.
        long uptimeSecs = runtimeInfo.getUptime() / 1000;
        return String.format("%02d:%02d:%02d", uptimeSecs / 3600, (uptimeSecs % 3600) / 60, (uptimeSecs % 60));
    }
}
