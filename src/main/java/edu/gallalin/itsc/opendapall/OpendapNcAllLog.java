package edu.gallalin.itsc.opendapall;

import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class OpendapNcAllLog {
	/**
	 * The constructor adds the log file; without it, or when the file cannot be opened, Log still
	 * writes to the default handlers.
	 */
	public static Logger logger = Logger.getLogger("OpendapNcAllObject");
	public OpendapNcAllLog() {
		FileHandler fileHandler = null;

		try {
			// true appends, so each run adds to ConversionLog.log in the working directory rather
			// than replacing it.
			fileHandler = new FileHandler("ConversionLog.log", true);
			fileHandler.setFormatter(new SimpleFormatter());
			logger = Logger.getLogger("OpendapNcAllObject");
			logger.addHandler(fileHandler);
			logger.info("\n\n\nStarting Opendap Conversion............");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// This method is used for logging the input with the formatted message.
	public static void Log(String message) {
		logger.info(message);
	}

}
