package ZenriRel;

import java.util.List;

// A job whose result rows can be read once it has run.
public interface DownloadJob {

    List<ConfigMap> getResults() throws Exception;
}
