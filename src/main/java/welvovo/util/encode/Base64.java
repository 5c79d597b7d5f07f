package welvovo.util.encode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Base64编码
 */
public class Base64 {

	/** 文件内容的Base64编码 */
	public static String encodeFromFile(String path) throws IOException {
		return java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(path)));
	}
}
