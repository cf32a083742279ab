package ZenriRel;

// The ODB group information of a record layout.
class OdbGroupInfo
{
}
