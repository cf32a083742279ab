package ZenriRel;

// The calendar settings of a record layout.
class CalendarInfo
{
}
