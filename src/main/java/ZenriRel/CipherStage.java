package ZenriRel;

interface CipherStage
{
}
