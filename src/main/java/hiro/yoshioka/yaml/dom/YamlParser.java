/*
 * Converts YAML text to a typed bean and back with SnakeYAML, writing block style and leaving the
 * top-level type implicit in both directions.
 */
package hiro.yoshioka.yaml.dom;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/**
 * YAML文字列とBean(公開フィールド・getter/setter)の相互変換(SnakeYAML)。
 */
public class YamlParser {

	private YamlParser() {
	}

	/**
	 * @param text
	 *            YAML文字列
	 * @param encoding
	 *            YAMLを読む文字コード
	 * @param type
	 *            最上位のBeanの型。入れ子のBeanはプロパティの型で作る
	 */
	public static <T> T parseByType(String text, String encoding, Class<T> type) {
		// Charset.forName throws for an unknown or unsupported encoding name.
		Charset charset = Charset.forName(encoding);
		Yaml yaml = new Yaml(new Constructor(type, new LoaderOptions()));
		// The text is encoded with the given charset and decoded with the same one, so the reader
		// sees the original characters.
		return yaml.loadAs(new InputStreamReader(new ByteArrayInputStream(text
				.getBytes(charset)), charset), type);
	}

	/**
	 * Beanをブロック形式のYAMLにする。最上位の型のタグは付けない(parseByTypeで型を指定して読む)。
	 */
	public static String dump(Object bean) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Representer representer = new Representer(options);
		// Mapping the bean's class to the plain map tag suppresses the class tag on the root, so
		// the output loads back only through parseByType with the same type.
		representer.addClassTag(bean.getClass(), Tag.MAP);
		return new Yaml(representer, options).dump(bean);
	}
}
