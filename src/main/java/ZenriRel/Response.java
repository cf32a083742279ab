package ZenriRel;

class Response
{
}
