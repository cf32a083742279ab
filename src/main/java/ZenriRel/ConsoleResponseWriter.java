/*
 * Renders each record as text and writes it to the context output at once. writeItem clears the
 * per-item header and body, then printItem fills them from the record's fields sorted by name. The
 * header is written only for the first item, and the output is flushed after every item. In
 * vertical mode each mapped field gets its own line; in tabular mode the first record fixes the
 * column list that later records reuse, and padField sizes every cell.
 */
package ZenriRel;

import java.util.Arrays;
import java.util.Vector;

/**
 * Formats query results as fixed-width text tables for console display.
 * Supports two modes: columnar (all values on one line) and vertical (one field per line).
 */
public class ConsoleResponseWriter implements RowWriter {
    /**
     * Cell width in characters: 20 by default, raised to at least 10 when a column width option is
     * given.
     */
    private int width;
    /**
     * 0 selects vertical output and 1 tabular; only initialize sets it.
     */
    private int mode;
    /**
     * Columns placed by the current item; it is reset per item and reveals when no mapped field
     * qualified.
     */
    private int count;
    /**
     * Column layout taken from the first tabular item; null until that item is printed.
     */
    private Vector columnNames;
    private StringBuffer output;
    /**
     * One-based item position; only item 1 writes the header line.
     */
    private int itemIndex;
    private String headerLine;
    private String bodyLine;

    public ConsoleResponseWriter() {
        this.width = 20;
        this.mode = 0;
        this.count = 0;
        this.columnNames = null;
        this.output = new StringBuffer();
        this.itemIndex = 0;
        this.headerLine = "";
        this.bodyLine = "";
    }

    private void printItem( RsbItem record ) {
        Vector fields = record.listKeys( (String)null, false );
        String[] sortedFields = new String[fields.size()];
        for ( int i = 0; i < fields.size(); i++ ) {
            sortedFields[i] = (String)fields.elementAt( i );
        }
        // Sorting makes the column order independent of the order in which listKeys returns keys.
        Arrays.sort( sortedFields );

        if ( this.mode == 0 ) {
            // vertical mode: one field per line
            this.bodyLine += "\n  ##### Item " + this.itemIndex + "#####\n";
            for ( int i = 0; i < sortedFields.length; i++ ) {
                String fieldName = sortedFields[i];
                FieldMapping mapInfo = LoaderUtil.findMapping( fieldName );
                if ( mapInfo != null ) {
                    this.bodyLine += "\n" + padField( fieldName ) +
                        " : " + joinValues( record.lookupValues( fieldName, true ) );
                }
            }
        } else if ( this.columnNames == null ) {
            // tabular mode: first item sets column layout
            this.columnNames = new Vector();
            for ( int i = 0; i < sortedFields.length; i++ ) {
                String fieldName = sortedFields[i];
                FieldMapping mapInfo = LoaderUtil.findMapping( fieldName );
                // Unmapped fields, and mapped fields with the prefix "rss", do not become columns.
                if ( mapInfo == null || ( mapInfo.prefix != null && mapInfo.prefix.equals( "rss" ) ) ) {
                    continue;
                }
                this.columnNames.add(fieldName);
                this.headerLine += padField( mapInfo.label );
                this.bodyLine += padField( joinValues( record.lookupValues( fieldName, true ) ) );
                ++this.count;
            }

            if ( this.count == 0 ) {
                // no usable mapped fields found, use all fields
                for ( int i = 0; i < sortedFields.length; i++ ) {
                    String fieldName = sortedFields[i];
                    FieldMapping mapInfo = LoaderUtil.findMapping( fieldName );
                    this.columnNames.add(fieldName);
                    this.headerLine += padField( mapInfo != null ? mapInfo.label : fieldName );
                    this.bodyLine += padField( joinValues( record.lookupValues( fieldName, true ) ) );
                    ++this.count;
                }
            }
        } else {
            // subsequent items use same column layout
            for ( int i = 0; i < this.columnNames.size(); i++ ) {
                String fieldName = (String)this.columnNames.elementAt( i );
                this.bodyLine += padField( joinValues( record.lookupValues( fieldName, true ) ) );
            }
        }
    }

    @Override
    public void writeItem( ExecutionContext context, RsbItem record ) throws ApiException3 {
        // In vertical mode the header stays empty, so the first item is preceded by a blank line.
        this.count = 0;
        ++this.itemIndex;
        this.headerLine = "";
        this.bodyLine = "";
        this.printItem( record );
        if ( this.itemIndex == 1 ) {
            this.output.append( this.headerLine + "\n" );
        }
        this.output.append( this.bodyLine + "\n" );
        this.flushOutput( context );
    }

    /**
     * The buffer is replaced only after the write succeeds; when there is no output stream the
     * text is dropped.
     */
    private void flushOutput( ExecutionContext context ) throws ApiException3 {
        try {
            byte[] writeBuf = ByteConverter.toBytes( this.output.toString() );
            if ( context.output != null ) {
                context.output.write( writeBuf );
                context.output.flush();
            }
            this.output = new StringBuffer();
        } catch ( Exception ex ) {
            throw new ApiException3( "rsb:console_repsonse",
                "Unable to write to the console." +
                "The write failed because of the following error." +
                ErrorCodeException.messageOf( ex ) );
        }
    }

    /**
     * A null list gives an empty string and a single value is returned as is. Several values are
     * joined with ',' after each goes through LoaderUtil.escapeChars with ',' and '/'.
     */
    private String joinValues( Vector values ) {
        String result = "";
        if ( values == null ) return result;
        if ( values.size() == 1 ) {
            return (String)values.elementAt( 0 );
        }
        for ( int i = 0; i < values.size(); i++ ) {
            if ( i != 0 ) result += ',';
            result += LoaderUtil.escapeChars( (String)values.elementAt( i ), new char[] { ',' }, '/' );
        }
        return result;
    }

    /**
     * Values of width characters or more are cut: at width 20, a 25-character value becomes its
     * first 14 characters plus " ...", which is 18, then padded to 20. Vertical mode pads on the
     * right and tabular mode on the left.
     */
    private String padField( String value ) {
        if ( value.length() > this.width - 1 ) {
            value = value.substring( 0, this.width - 6 ) + " ...";
        }
        while ( this.width - value.length() > 0 ) {
            if ( this.mode == 0 ) {
                value += " ";
            } else {
                value = " " + value;
            }
        }
        return value;
    }

    @Override
    public void initialize( ExecutionContext context ) throws ApiException3 {
        // Without a columnWidth option the width stays 20; a value converting to 0 keeps the
        // current width, and anything below 10 becomes 10.
        if ( context.options.tabular ) {
            this.mode = 1;
        }
        String widthStr = context.options.columnWidth;
        if ( widthStr != null ) {
            int w = LoaderUtil.toInt( widthStr );
            if ( w != 0 ) {
                this.width = w;
            }
            if ( this.width < 10 ) {
                this.width = 10;
            }
        }
    }
}
