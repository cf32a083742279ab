/*
 * Template tag that emits an item into the feed output, giving it a temporary title, description
 * and CDATA flag. The constructor turns the item, title, desc*, meta* and encod* attributes into
 * expressions and rejects any other. process wraps renderTag with location and tag push, error
 * recording and tag pop. renderTag picks the item, sets the values, pushes an optional meta item
 * and emits. It then restores the old title and description and pops the meta item.
 */
package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class FeedItemTag implements TagHandler {

  static final ProviderNames TAG_NAMES = new ProviderNames("push", "rsb:push", "api:push", "arc:push");

  private String tagName = null;
  private TemplateParser encodingExpr;
  private TemplateParser descriptionExpr;
  private TemplateParser itemExpr;
  private TemplateParser metaExpr;
  private TemplateParser titleExpr;
  private RsbItem itemNode;
  private TagElement tag;

  public FeedItemTag(TagElement t) throws LocatedException {
    this.tag = t;
    this.tagName = TAG_NAMES.resolveName(this.tag);
    Enumeration i = this.tag.attributes.elements();
    while (i.hasMoreElements()) {
      TagAttribute attr = (TagAttribute) i.nextElement();
      String name = attr.getName();
      String val = attr.getValue();
      if (name.equalsIgnoreCase("item")) {
        itemExpr = new TemplateParser(val, this.tag);
      } else if (name.equalsIgnoreCase("title")) {
        titleExpr = new TemplateParser(val, this.tag);
      } else if (name.toLowerCase().startsWith("desc")) {
        descriptionExpr = new TemplateParser(val, this.tag);
      } else if (name.toLowerCase().startsWith("meta")) {
        metaExpr = new TemplateParser(val, this.tag);
      } else if (name.toLowerCase().startsWith("encod")) {
        encodingExpr = new TemplateParser(val, this.tag);
      } else {
        throw new LocatedException(getTagName(), "Unknown attribute " + name + ".", this.tag);
      }
    }
  }

  @Override
  public void process(ExecutionContext ctx) throws ApiException3 {
    ctx.pushLocation(this.tag.location);
    ctx.pushTag(this);
    try {
      FeedItemTag.renderTag(this, ctx);
    } catch (ApiException3 e) {
      ctx.recordError(this, e);
      throw e;
    } finally {
      ctx.popTag(this);
    }
  }

  public static void renderTag(FeedItemTag _this, ExecutionContext ctx) throws ApiException3 {
    boolean cdataEnabled = false;
    String descr = null;
    String title = null;
    Vector odesc = null;
    Vector otitle = null;

    if (_this.encodingExpr != null) {
      String encoding = _this.encodingExpr.evaluate(ctx);
      // Only the value "cdata", in any case, turns on the flag; any other encoding leaves it off.
      cdataEnabled = (encoding.toLowerCase().equals("cdata"));
    }

    if (_this.itemExpr != null) {
      _this.itemNode = ctx.findItem(_this.itemExpr.evaluate(ctx));
      if (_this.itemNode == null) {
        throw new LocatedException(_this.getTagName(), "No such item " + _this.itemExpr.evaluate(ctx), _this.tag);
      }

      // When ctx.options.index is on and runtime options 40 and 41 are both off, the values set
      // below go onto a shallow copy, while the found item gets filter "*".
      if (ctx.options.index && !RuntimeOptions.isEnabled(40) && !RuntimeOptions.isEnabled(41)) {
        RsbItem _item = RsbItem.shallowCopy(_this.itemNode, true);
        _this.itemNode.setFilter("*");
        _this.itemNode = _item;
      }

    } else {
      _this.itemNode = ctx.getCurrentItem();
    }

    // Context option 8 skips all title and description work, including rendering the child tags;
    // the finally block tests the same option, so it restores only what was set.
    if (!ctx.hasOption(8)) {
      if (_this.titleExpr != null) {
        title = _this.titleExpr.evaluate(ctx);
      }

      if (_this.descriptionExpr == null) {
        // the rendered body of the tag becomes the description
        OutputStream os = null;
        try {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          os = ctx.getOutput();
          ctx.setOutput(baos);
          _this.renderChildren(ctx);
          byte[] bb = baos.toByteArray();
          // Captured bytes are also written to the saved stream, so the children's output still
          // appears in the page while also becoming the description.
          if (bb.length > 0) {
            if (os != null) {
              os.write(bb);
            }
            descr = ByteConverter.toText(bb);
          }

        } catch (IOException e) {
          throw new LocatedException(_this.getTagName(), "Unable to write to the template stream.", _this.tag);
        } finally {
          // Restores the original stream even when rendering fails, and treats text that converts
          // to an empty string as no description.
          ctx.setOutput(os);
          if (descr != null && descr.equals("")) {
            descr = null;
          }
        }
      } else {
        descr = _this.descriptionExpr.evaluate(ctx);
      }

      if (descr != null) {
        // The previous values are saved before overwriting, so the finally block after emit can
        // put them back and leave the item as it was for later tags.
        odesc = _this.itemNode.lookupValues("rss:description", false);
        _this.itemNode.setRaw("rss:description", descr);
      }

      if (title != null) {
        otitle = _this.itemNode.lookupValues("rss:title", false);
        _this.itemNode.setRaw("rss:title", title);
      }

    }

    if (cdataEnabled) {
      _this.itemNode.setRaw("_cdata_description", "true");
    }

    RsbItem metaNode = null;
    if (_this.metaExpr != null) {
      metaNode = ctx.findItem(_this.metaExpr.evaluate(ctx));
    }

    if (metaNode != null) {
      ctx.pushMeta(metaNode);
    }

    try {
      ctx.emit(_this.itemNode);
    } finally {
      // Restoration runs even when emit throws, and mirrors the option 8 test so it only touches
      // values set earlier.
      if (!ctx.hasOption(8)) {
        if (descr != null) {
          _this.itemNode.putValues("rss:description", odesc);
        }
        if (title != null) {
          _this.itemNode.putValues("rss:title", otitle);
        }
      }

      if (metaNode != null) {
        ctx.popMeta();
      }
    }

  }

  /**
   * Runs each child's handler in order, skipping children without one; their output goes to
   * whatever stream ctx currently holds, which renderTag swaps for a buffer.
   */
  protected void renderChildren(ExecutionContext ctx) throws ApiException3 {
    if (this.tag == null) {
      return;
    }
    Vector childrenAsTags = this.tag.getChildren();
    for (int i = 0; i < childrenAsTags.size(); i++) {
      TagElement child = (TagElement) childrenAsTags.get(i);
      TagHandler o = (TagHandler) child.handler;
      if (o != null) {
        o.process(ctx);
      }
    }
  }

  public String getTagName() {
    return this.tagName;
  }

}
