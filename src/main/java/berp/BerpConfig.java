package berp;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The settings of BERP and of the component programs, read from berp.properties in the working
 * folder: elvin (the router's URL), docRoot (the folder of saved systems), defNodeWidth and
 * defNodeHeight (the least size of a new behavior box).
 */
public class BerpConfig {
	static Properties m_config = new Properties();

	public static void init(){
		try {
			FileInputStream f = new FileInputStream("berp.properties");
			m_config.load(f);
			f.close();
		} catch (IOException e) {
			System.out.println("Can't read the settings file berp.properties: " + e.getMessage());
		}
	}

	public static String getConfig(String key){
		return m_config.getProperty(key);
	}

	public static int getIntConfig(String key){
		return Integer.parseInt(getConfig(key).trim());
	}
}
