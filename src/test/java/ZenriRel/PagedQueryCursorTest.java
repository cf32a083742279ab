package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

class PagedQueryCursorTest {

  // Serves pages of Id rows; every page but the last names the next one in its last row's "rows@next".
  static class PageSource implements CursorSource {
    final List<List<String>> pages;
    final List<String> tokensSeen = Collections.synchronizedList(new ArrayList<String>());

    PageSource(List<List<String>> pages) {
      this.pages = pages;
    }

    @Override
    public ResultSet2 execute(ApiRequest request, Object query, Hashtable parameters) throws Exception {
      String token = (String) parameters.get("rows@next");
      tokensSeen.add(String.valueOf(token));
      int index = token == null ? 0 : Integer.parseInt(token.substring(1));
      List<ConfigMap> rows = new ArrayList<ConfigMap>();
      for (String id : pages.get(index)) {
        ConfigMap row = new ConfigMap();
        row.put("Id", id);
        rows.add(row);
      }
      if (index + 1 < pages.size()) {
        rows.get(rows.size() - 1).put("rows@next", "p" + (index + 1));
      }
      onPage(request, pages.get(index));
      return new ResultSet2() {
        @Override
        public List<ConfigMap> getRows() {
          return rows;
        }

        @Override
        public DescribeResult getDescribe() {
          return new DescribeResult(new ColumnDef[] { new ColumnDef("Id", 12, 18) });
        }
      };
    }

    void onPage(ApiRequest request, List<String> ids) throws Exception {
    }
  }

  private static List<List<String>> threePages() {
    List<List<String>> pages = new ArrayList<List<String>>();
    pages.add(List.of("001", "002", "003"));
    pages.add(List.of("004", "005", "006"));
    pages.add(List.of("007"));
    return pages;
  }

  @Test
  void readsTheRowsOfEveryPageInOrderFollowingThePageTokens() throws Exception {
    PageSource source = new PageSource(threePages());
    PagedQueryCursor cursor = new PagedQueryCursor(source, new ConnectionContext("Salesforce"), new ApiRequest(), new Hashtable(), null, null, "SELECT Id FROM Account", 0);
    List<String> ids = new ArrayList<String>();
    while (cursor.hasNext()) {
      for (ConfigMap row : cursor.fetchRows()) {
        ids.add(row.get("Id"));
      }
    }
    cursor.close();

    assertEquals(List.of("001", "002", "003", "004", "005", "006", "007"), ids);
    assertEquals(List.of("null", "p1", "p2"), source.tokensSeen);
    assertEquals("p2", cursor.getLastToken());
    assertEquals(1, cursor.describe().getColumns().length);
  }

  @Test
  void aFailedPageFetchIsRaisedToTheReaderAfterThePagesBeforeIt() throws Exception {
    PageSource source = new PageSource(threePages()) {
      @Override
      void onPage(ApiRequest request, List<String> ids) throws Exception {
        if (ids.contains("004")) {
          throw new ApiException3("Paging", "INVALID_QUERY_LOCATOR");
        }
      }
    };
    PagedQueryCursor cursor = new PagedQueryCursor(source, new ConnectionContext("Salesforce"), new ApiRequest(), new Hashtable(), null, null, "SELECT Id FROM Account", 0);
    assertTrue(cursor.hasNext());
    assertEquals(3, cursor.fetchRows().size());
    Exception error = assertThrows(Exception.class, cursor::hasNext);
    assertTrue(error.getMessage().contains("INVALID_QUERY_LOCATOR"));
    cursor.close();
  }

  @Test
  void pagedQueryCursor2ReadsThePagesItsQueryPutsInTheQueryPageBuffer() throws Exception {
    PageSource source = new PageSource(threePages()) {
      @Override
      void onPage(ApiRequest request, List<String> ids) throws Exception {
        ResultPageQueue queue = (ResultPageQueue) request.getAttribute("QueryPageBuffer");
        if (!queue.hasPendingItems()) {
          queue.initialize(3, new String[] { "Id" });
        }
        PooledRecord page = queue.borrow();
        for (String id : ids) {
          page.reset();
          page.setAt(0, id);
        }
        queue.release(page);
      }
    };
    PagedQueryCursor2 cursor = new PagedQueryCursor2(source, new ConnectionContext("Salesforce"), new ApiRequest(), new Hashtable(), null, null, "SELECT Id FROM Account", 0);
    List<Integer> pageSizes = new ArrayList<Integer>();
    while (cursor.next()) {
      pageSizes.add(cursor.getSchema().size());
    }
    cursor.close();

    assertEquals(List.of(3, 3, 1), pageSizes);
    assertEquals(List.of("null", "p1", "p2"), source.tokensSeen);
  }
}
