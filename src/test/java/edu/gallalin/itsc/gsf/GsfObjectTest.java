package edu.gallalin.itsc.gsf;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GsfObjectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileThatIsNotGsfIsRefused() throws Exception {
		File file = tmp.newFile("other.gsf");
		Files.write(file.toPath(), "CDF\u0001 not a GSF image".getBytes("ISO-8859-1"));
		try {
			new GsfObject().OpenReadOnlyFile(file.getPath());
			fail("a file without the GSF mark was opened");
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("not a GSF file"));
		}
	}
}
