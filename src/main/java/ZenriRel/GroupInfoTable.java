package ZenriRel;

// The group information of a record layout.
class GroupInfoTable
{
}
