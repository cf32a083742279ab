package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UrlPathFunctionTest {

    @Test
    void pathOfAUrlDropsHostQueryAndFragment() {
        assertEquals("/p/q.html", new UrlPathFunction().extractPath("https://host:8080/p/q.html?x=1.2#top", null));
    }

    @Test
    void textThatIsNoUriIsCutByHand() {
        assertEquals("C:\\dir\\file.csv", new UrlPathFunction().extractPath("C:\\dir\\file.csv?v", null));
    }

    @Test
    void fileExtensionIsTakenFromThePath() {
        assertEquals(".txt", new FileExtensionFunction().resolve(new String[] { "http://x.com/a/b.txt?y=1.2" }, new String[0]));
    }
}
