package ZenriRel;

import java.util.List;

// Loads results on demand and hands back the rows it collected.
public interface ResultLoader {
    void load() throws Exception;

    List<ConfigMap> getResults() throws Exception;
}
