package ZenriRel;

class BaseMessage extends Packet
{
}
