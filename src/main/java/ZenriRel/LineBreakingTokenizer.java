/*
 * Tokenizer that splits text by length instead of delimiters. A token ends at the column's token
 * size when one is set, and is emitted once it reaches the parent's maximum width.
 */
package ZenriRel;

public class LineBreakingTokenizer extends TextTokenizer {

  private int m_maxWidth;
  private int m_maxLength;
  private SchemaValidator m_parent;

  public LineBreakingTokenizer(SchemaValidator parent) {
    m_parent = parent;
    m_maxWidth = m_parent.getMaxWidth();
    // -1 means no column token size applies, so isBreak defers to the base rule until setColumn
    // supplies one.
    m_maxLength = -1;
  }

  /**
   * Takes the token size from the given column, if any.
   */
  @Override
  public void setColumn(ColumnFormat columnExpr) {
    super.setColumn(columnExpr);
    if (columnExpr != null)
      m_maxLength = columnExpr.getTokenSize();
  }

  @Override
  public void flush() throws ApiException {
    // A single line with content gets a trailing newline before the base flush.
    if (getLineCount() == 1 && getLength() > 0)
      append('\n');

    super.flush();
  }

  @Override
  protected boolean isBreak(char ch) {
    if (m_maxLength > 0)
      return getLength() == m_maxLength;
    return super.isBreak(ch);
  }

  @Override
  protected boolean isDelimiter(char ch) {
    return false;
  }

  @Override
  protected void appendTo(TextToken token, char ch) {
    super.appendTo(token, ch);
    if (getLength() == m_maxWidth) {
      // Emit the token once the maximum width is reached.
      emit(token, false);
    }
  }

  @Override
  protected void emit(TextToken token, boolean hasNext) {
    // Re-initialize tokensize for each token
    m_maxLength = -1;
    super.emit(token, hasNext);
  }

  @Override
  protected void append(char ch) {
    super.append(ch);
    if (m_parent != null && getTarget() == null) {
      // When the text first reaches exactly two characters and no target is set, the parent
      // receives the text so far and this tokenizer is attached to it.
      if (getLength() == 2) {
        m_parent.setText(getText());
        attachTo(m_parent);
      }
    }
  }
}
