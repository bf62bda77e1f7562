/*
 * Adds a User-Agent header to every request sent through the RestTemplate it is registered on,
 * then passes the request on with its body unchanged. The header combines the configured version
 * property with a snapshot of the host, taken at send time: OS name, version and architecture, JVM
 * uptime, heap in use, process CPU load and core count.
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

    @Inject
    private Environment environment;

    /**
     * The MXBeans are looked up once per class and shared by all requests; the cast exposes
     * getProcessCpuLoad, which the standard java.lang.management interface lacks.
     */
    private static OperatingSystemMXBean osInfo;
    private static RuntimeMXBean runtimeInfo;
    static {
        osInfo = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        runtimeInfo = ManagementFactory.getRuntimeMXBean();
    }

    @Override
    public ClientHttpResponse intercept(final HttpRequest request, final byte[] body, final ClientHttpRequestExecution execution)
            throws IOException {

        // add appends to any User-Agent values already on the request rather than replacing them.
        request.getHeaders().add("User-Agent", buildUserAgentString());
        return execution.execute(request, body);
    }

    private String buildUserAgentString() {
        String version = environment.getProperty("printegrator.current.version");
        // The parts come out as '(name; version; arch; Uptime hh:mm:ss; ...)' after the version
        // prefix.
        StringJoiner sj = new StringJoiner("; ", "(", ")");
        sj.add(osInfo.getName());
        sj.add(osInfo.getVersion());
        sj.add(osInfo.getArch());
        sj.add("Uptime " + buildUptimeString());
        sj.add("Sys MemUse " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
        sj.add("VM Cpu usage: " + osInfo.getProcessCpuLoad());
        sj.add("Sys Cpu cores: " + Runtime.getRuntime().availableProcessors());

        return "ApportConnect v" + version + " - " + sj.toString();
    }

    private String buildUptimeString() {
        // Example: 3 725 000 ms gives 3725 s, formatted as 01:02:05; hours keep counting past 24
        // instead of rolling over.
        long uptimeSecs = runtimeInfo.getUptime() / 1000;
        return String.format("%02d:%02d:%02d",
                uptimeSecs / 3600, (uptimeSecs % 3600) / 60, (uptimeSecs % 60));
    }

}
