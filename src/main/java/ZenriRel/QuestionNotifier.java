package ZenriRel;

// Asks whether the entry at an index is to be skipped (answer[0] true skips it).
interface QuestionNotifier {
	void notifyQuestion(int index, boolean[] answer);
}
