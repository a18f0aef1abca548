/*
 * Sends all log4j root logging to one size-capped rolling file whose path comes from
 * OPLoggerManager. getInstance hands out one shared configurator and stores the caller's tag in a
 * static field. configure then rebuilds the root logger and logs its limits under that tag, so
 * call getInstance first.
 */
package com.dalleria.common.logger;

import com.dalleria.common.constant.OPAuthnrResultCode;
import com.dalleria.common.StringTable;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class FileLogConfigurator{
	private static FileLogConfigurator instance = null;
	/* log layout pattern */
	private String pattern = "";
	/**
	 * Shared by every caller; each getInstance call replaces it, so configure logs under the most
	 * recent tag.
	 */
	private static String tag;
	private static final String EMPTY = "";
	/* max backupfile count */
	private int maxBackupIndex = 10;
	/* bytes per megabyte */
	private final long megabyteSize = 1048576L;

	public FileLogConfigurator() {
	}

	public static FileLogConfigurator getInstance(String logTag) {
		OnePassLogger.d(logTag, EMPTY, StringTable.decode(""),
				OPAuthnrResultCode.decode(""));

		if (instance == null)
			instance = new FileLogConfigurator();
		tag = logTag; /* set tag */
		OnePassLogger.d(tag, EMPTY, StringTable.decode(""),
				OPAuthnrResultCode.decode(""));
		return instance;
	}

	public void configure(int filemax) {
		// Existing appenders are cleared first, so calling configure again replaces the file
		// appender instead of adding a second one.
		LogManager.getLoggerRepository().resetConfiguration();
		Logger rootLogger = Logger.getRootLogger(); /* log root */
		rootLogger.setLevel(Level.ALL); /* log level */
		PatternLayout layout = new PatternLayout(this.pattern); /* logger pattern */
		RollingFileAppender rfa = null;

		OPLoggerManager logger = OPLoggerManager.getInstance(StringTable.decode(""));

		try {
			rfa = new RollingFileAppender(layout, logger.getRootDirPath() + logger.getLogFileName());
		} catch (IOException e) {
			throw new RuntimeException(OPAuthnrResultCode.decode(""), e);
		}
		rfa.setMaxBackupIndex(this.maxBackupIndex);
		OnePassLogger.i(tag, EMPTY, StringTable.decode(""),
				OPAuthnrResultCode.decode("") + this.maxBackupIndex);
		// The size is given in megabytes: filemax 5 gives 5 × 1048576 = 5242880 bytes per file
		// before it rolls over.
		rfa.setMaximumFileSize(filemax * this.megabyteSize);
		OnePassLogger.i(tag, EMPTY, StringTable.decode(""),
				OPAuthnrResultCode.decode("") + logger.getMaxSize());
		rfa.setImmediateFlush(true);
		rfa.setThreshold(Level.TRACE);
		rootLogger.addAppender(rfa);
		// The project's logger classes are hooked up only after the file appender is attached to
		// the root.
		OnePassLogger.SetLogger();
		RaonLogger.SetLogger();
	}

}
