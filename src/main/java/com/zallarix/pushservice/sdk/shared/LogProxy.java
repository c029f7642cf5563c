/*
 * Configures Logback once when the class loads and hands out SLF4J loggers, so any class that gets
 * its logger here triggers that setup first. The configuration comes from an assets/logback.xml
 * resource on the class path, and from the embedded XML only if that fails.
 */
package com.zallarix.pushservice.sdk.shared;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import java.io.ByteArrayInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogProxy {

    /**
     * Embedded fallback: logcat output with the bare message, plus daily rolling files under
     * EXT_DIR (default /sdcard) kept for 30 days, with the roots at TRACE.
     */
    private static final String LOGBACK_CONFIGURATION_XML =
            "<configuration>\n" +
                    "<property name=\"EXT_FILES_DIR\" value=\"${EXT_DIR:-/sdcard}/duoyipush/logs\"/>\n" +
                    "<appender name=\"logcat\" class=\"ch.qos.logback.classic.android.LogcatAppender\">\n" +
                    "<encoder>\n" +
                    "<pattern>%msg</pattern>\n" +
                    "</encoder>\n" +
                    "</appender>\n" +
                    "<appender name=\"filelog\" class=\"ch.qos.logback.core.rolling.RollingFileAppender\">\n" +
                    "<append>true</append>\n" +
                    "<prudent>false</prudent>\n" +
                    "<rollingPolicy class=\"ch.qos.logback.core.rolling.TimeBasedRollingPolicy\">\n" +
                    "<FileNamePattern>${EXT_FILES_DIR}/%d{yyyy-MM-dd}.log</FileNamePattern>\n" +
                    "<MaxHistory>30</MaxHistory>\n" +
                    "</rollingPolicy>\n" +
                    "<encoder>\n" +
                    "<pattern>%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n</pattern>\n" +
                    "</encoder>\n" +
                    "</appender>\n" +
                    "<root level=\"TRACE\">\n" +
                    "<appender-ref ref=\"filelog\" />\n" +
                    "</root>\n" +
                    "<root level=\"TRACE\">\n" +
                    "<appender-ref ref=\"logcat\" />\n" +
                    "</root>\n" +
                    "</configuration>";

    static {
        configureLogback();
    }

    /**
     * Set only after a configuration succeeds, so a later call to configureLogback retries after
     * both attempts fail. It has no initializer, so the value set by the static block is kept.
     */
    static boolean initialized;

    public static Logger getLogger(Class clazz) {
        return LoggerFactory.getLogger(clazz);
    }

    public static void configureLogback() {
        if (!initialized) {
            LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
            // reset drops any appenders and levels already in place before the new configuration
            // is read.
            context.reset();
            JoranConfigurator configurator = new JoranConfigurator();
            configurator.setContext(context);
            try {
                configurator.doConfigure(LogProxy.class.getClassLoader().getResource("assets/logback.xml"));
                initialized = true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // getBytes uses the platform default charset; the XML is plain ASCII.
                    configurator.doConfigure(new ByteArrayInputStream(LOGBACK_CONFIGURATION_XML.getBytes()));
                    initialized = true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
