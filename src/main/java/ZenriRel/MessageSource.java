package ZenriRel;

public interface MessageSource {

  String localize(String language, String message);
}
