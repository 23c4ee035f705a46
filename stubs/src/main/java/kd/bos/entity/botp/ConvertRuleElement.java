/* Stand-in for the kd.bos platform: a conversion rule between two entities, by its id. */
package kd.bos.entity.botp;

public class ConvertRuleElement {
    private final String id;

    public ConvertRuleElement(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
