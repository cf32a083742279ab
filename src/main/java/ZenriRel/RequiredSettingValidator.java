package ZenriRel;

import java.util.Enumeration;

public class RequiredSettingValidator implements TagHandler {

  static final ProviderNames TAG_NAMES = new ProviderNames("validate", "rsb:validate", "api:validate", "arc:validate", "assert");

  private String tagName = null;

  protected TemplateParser itemExpr = null;
  protected TemplateParser attrExpr = null;
  protected TemplateParser codeExpr = null;
  protected TemplateParser messageExpr = null;

  protected TagElement tag;

  public RequiredSettingValidator(TagElement t) throws LocatedException {
    this.tag = t;
    this.tagName = TAG_NAMES.resolveName(this.tag);

    Enumeration i = this.tag.attributes.elements();
    while (i.hasMoreElements()) {
      TagAttribute attr = (TagAttribute) i.nextElement();
      String name = attr.getName();
      String val = attr.getValue();
      String attrKey = name.toLowerCase();
      if (attrKey.equals("item")) {
        this.itemExpr = new TemplateParser(val, this.tag);
      } else if (attrKey.startsWith("attr")) {
        this.attrExpr = new TemplateParser(val, this.tag);
      } else if (attrKey.equals("code")) {
        this.codeExpr = new TemplateParser(val, this.tag);
      } else if (attrKey.startsWith("desc") || attrKey.startsWith("mes")) {
        this.messageExpr = new TemplateParser(val, this.tag);
      } else {
        throw new LocatedException(getTagName(), "Unknown attribute " + attrKey + ".", this.tag);
      }
    }

    if ((this.attrExpr == null) && (this.itemExpr == null)) {
      throw new LocatedException(getTagName(), "Attribute 'item' or 'attr' must be specified for " + getTagName() + ".", this.tag);
    }
  }

  @Override
  public void process(ExecutionContext ctx) throws ApiException3 {
    ctx.pushLocation(this.tag.location);
    ctx.pushTag(this);
    try {
      RequiredSettingValidator.validate(this, ctx);
    } catch (ApiException3 e) {
      ctx.recordError(this, e);
      throw e;
    } finally {
      ctx.popTag(this);
    }
  }

  public static void validate(RequiredSettingValidator _this, ExecutionContext ctx) throws ApiException3 {
    boolean f = true;
    String attr = "";
    String item = "";
    RsbItem target = null;

    if (_this.itemExpr != null) {
      item = _this.itemExpr.evaluate(ctx);
      target = ctx.findItem(item);
    }

    if (_this.attrExpr != null) {
      attr = _this.attrExpr.evaluate(ctx);

      // "item.attr" names both the item and the attribute
      int ix = attr.indexOf('.');
      // For "order.total", item becomes "order" and attr becomes "total", overriding any item from
      // the item attribute.
      if (ix >= 0) {
        item = attr.substring(0, ix);
        target = ctx.findItem(item);
        attr = attr.substring(ix + 1);
      } else if (_this.itemExpr == null) {
        target = ctx.getCurrentItem();
      }
    }

    if ((f) && (target == null)) {
      f = false;
    }
    // With a blank attr only the item's existence is checked; otherwise the attribute needs at
    // least one value, and getValue must return a non-blank string.
    if ((f) && (!LoaderUtil.isBlank(attr))) {
      if (f) {
        f = (target.countValues(attr) > 0);
      }
      if (f) {
        f = !LoaderUtil.isBlank(target.getValue(attr));
      }
    }

    if (!f) {
      String e_code = _this.getTagName();
      if (_this.codeExpr != null) {
        e_code = _this.codeExpr.evaluate(ctx);
      }

      // The default message names the attribute, or the item when attr is blank: a missing "total"
      // gives "The total setting is required.".
      String e_msg = "The "
          + ((LoaderUtil.isBlank(attr)) ? item : attr) + " setting is required.";

      // A code or message expression, when given, replaces the tag name or the default text.
      if (_this.messageExpr != null) {
        e_msg = _this.messageExpr.evaluate(ctx);
      }

      throw new LocatedException(e_code, e_msg, _this.tag);
    }
  }

  public String getTagName() {
    return this.tagName;
  }

}
