package ZenriRel;

public class SchemaRewriter extends AbstractRewriter {
	
	protected NameResolver resolver = null;	
	private boolean keepFirstPart = false;
	private boolean keepSecondPart = false;
	
	public SchemaRewriter( NameResolver parent, boolean keepFirstPart, boolean keepSecondPart ) {
		resolver = parent;
		this.keepFirstPart = keepFirstPart;
		this.keepSecondPart = keepSecondPart;
	}		
	
	@Override
	protected FieldExpression rewriteExpression( FieldExpression exp ) throws Exception {
		
		if ( exp instanceof ValueExpression ) {
			FieldExpression2 vExp = (ValueExpression) exp;
			return new ValueExpression( trimParts( vExp.getColumn() ) );
		} else if ( exp instanceof FieldExpression2 ) {
			FieldExpression2 f2Exp = (FieldExpression2) exp;
			
			if ( f2Exp.hasAlias() ) {
				return new FieldExpression2( trimParts( f2Exp.getColumn() ), f2Exp.getTable(), f2Exp.getAlias(), f2Exp.getFormat() );
			} else {
				return new FieldExpression2( trimParts( f2Exp.getColumn() ), f2Exp.getTable(), f2Exp.getFormat() );
			}			
		} else {
			return super.rewriteExpression( exp );
		}		
	}
	
	@Override
	protected ExpressionBuilder rewriteTable( ExpressionBuilder tableRef ) throws Exception {
		return super.rewriteTable( trimParts( tableRef ) );
	}

	@Override
	protected ColumnReference rewriteReference( ColumnReference ref2 ) throws Exception {
		
		if ( !StringUtils.isBlank( ref2.table ) ) {					
			int kind = NameResolver.kindOf( ref2.table );			
			boolean dual = NameResolver.isDual( kind );
			String[] names;
			
			if ( NameResolver.isSingle( kind ) ) {
				names = resolveParts( ref2.table, ref2.column, null, ref2.column, dual );
				ref2.table = names[ 0 ];
				ref2.column = names[ 2 ];
				ref2.alias = "";
			} else { 
				names = resolveParts( ref2.table, ref2.column, ref2.column, ref2.alias, dual );				
				ref2.table = names[ 0 ];
				ref2.column = names[ 1 ];
				ref2.alias = names[ 2 ];
			}
		}
		
		return super.rewriteReference( ref2 );
	}
	
	protected String[] resolveParts( String tableName, String tableKind, String col, String alias, boolean dual ) throws Exception {
		int kind1 = StringUtils.parseIntOr( tableKind, -1 );
		int kind2 = StringUtils.parseIntOr( col, -1 );
		int kind3 = StringUtils.parseIntOr( alias, -1 );
		return NameResolver.normalize( resolver.resolve( tableName, kind1, kind2, kind3, dual ), kind1, kind2, kind3 );		
	}
	
	private ExpressionBuilder trimParts( ExpressionBuilder names ) {
		if ( names != null ) {
			String firstPart = names.getName();
			String secondPart = names.getAlias();
						
			if ( !keepFirstPart ) {
				firstPart = null;
			}
			
			if ( !keepSecondPart ) {
				secondPart = null;
			}
			
			if ( !StringUtils.equalsIgnoreCase( firstPart, names.getName() ) || !StringUtils.equalsIgnoreCase( secondPart, names.getAlias() ) ) {
				return ExpressionBuilder.builderWithParts( firstPart, secondPart, names.getValue() )
						.withSchema( names.getSchema() )
						.withSubQuery( names.getSubQuery() )
						.withParent( names.getParent() )
						.withNestedQuery( names.getNestedQuery() )
						.withJoinType( names.getJoinType() )
						.withPivot( names.getPivot() )
						.withTvf( names.getTvf() )
						.build();
			} else {
				return names;
			}
		} else {
			return names;
		}
	}
	
}
