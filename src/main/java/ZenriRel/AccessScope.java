/*
 * Enumerates three access scopes: database, user or none.
 */
package ZenriRel;

enum AccessScope
{
	DATABASE, USER, NONE
}
