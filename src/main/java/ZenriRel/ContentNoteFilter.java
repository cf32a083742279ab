package ZenriRel;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

// ContentNote rows carry the note body base64-encoded; the filter hands them on with the Content decoded to text.
class ContentNoteFilter implements ExecuteOptions
{
    private final ExecuteOptions delegate;

    public ContentNoteFilter(ExecuteOptions delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void process(ConfigMap row) throws ApiException3
    {
        String content = row.get("Content");
        if (!Strings.isNullOrEmpty(content))
        {
            try
            {
                row.set("Content", new String(Base64.getMimeDecoder().decode(content), StandardCharsets.UTF_8));
            }
            catch (IllegalArgumentException notEncoded)
            {
                row.set("Content", content);
            }
        }
        delegate.process(row);
    }
}
