/* Stand-in for the kd.bos platform: the conversion rules, read from the project's botp-rules.properties (rule id=source,target). */
package kd.bos.servicehelper.botp;

import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.servicehelper.MemoryStore;

public class ConvertMetaServiceHelper {
    public static List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
        Properties rules = MemoryStore.resource("botp-rules.properties");
        return rules.stringPropertyNames().stream().sorted()
                .filter(id -> (sourceEntityNumber + "," + targetEntityNumber).equals(rules.getProperty(id).replace(" ", "")))
                .map(ConvertRuleElement::new).collect(Collectors.toList());
    }
}
