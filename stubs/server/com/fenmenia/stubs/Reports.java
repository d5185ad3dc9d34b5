/*
 * Builds one HTML report page from the account's store database: a null account gets a 403, and
 * the path picks one of three queries, with any other path giving a 404. The rep code is read from
 * mxusucfi by the account's fifth field. Rows are filtered by the clientes parameter, where 0
 * means all clients. Each row becomes a table row, and the page ends with the sum of the last
 * column.
 */
package com.fenmenia.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/) for the report pages of forcadevendas.example: plain HTML computed from the
 * store database for the rep of the token's account, optionally for one client (clientes=code).
 */
final class Reports {

	private static final String FILTER = " and (cast(? as integer) = 0 or %s = cast(? as integer))";

	static void page(HttpExchange ex, String path, Map<String, String> query, String[] account) throws Exception {
		if (account == null) {
			WebServices.send(ex, 403, "text/html", "<html><body><p>Token inválido.</p></body></html>");
			return;
		}
		String title;
		String[] columns;
		String sql;
		if (path.equals("/comercial/vendas")) {
			title = "Vendas do período";
			columns = new String[] {"cficodped", "cfidteped", "cfifanped", "cfistaped", "cfivalped"};
			sql = "select cficodped, cfidteped, cfifanped, cfistaped, cfivalped from mxpedcfi where cfirepped = ?"
					+ String.format(FILTER, "cficliped") + " order by cficodped";
		} else if (path.equals("/bi/produto")) {
			title = "Vendas por produto";
			columns = new String[] {"cfiproite", "cfidesite", "cfiqtdite", "cfivalite"};
			sql = "select i.cfiproite, i.cfidesite, sum(i.cfiqtdite) as cfiqtdite, sum(i.cfiqtdite * i.cfiprlite) as cfivalite"
					+ " from mxitecfi i join mxpedcfi p on p.cficodped = i.cfipedite where p.cfirepped = ?"
					+ String.format(FILTER, "p.cficliped") + " group by i.cfiproite, i.cfidesite order by i.cfiproite";
		} else if (path.equals("/duplicatas-a-receber") || path.equals("/")) {
			title = "Duplicatas a receber";
			columns = new String[] {"cficoddup", "cficpldup", "cfifandup", "cfidtvdup", "cfivaldup"};
			sql = "select cficoddup, cficpldup, cfifandup, cfidtvdup, cfivaldup from mxdupcfi where cfirepdup = ? and cfidtpdup is null"
					+ String.format(FILTER, "cficcldup") + " order by cfidtvdup";
		} else {
			WebServices.send(ex, 404, "text/plain", "Not found");
			return;
		}
		int cliente = query.containsKey("clientes") ? Integer.parseInt(query.get("clientes").trim()) : 0;
		StringBuilder html = new StringBuilder("<html><body><h1>").append(title).append("</h1><table>");
		double total = 0;
		try (Connection db = WebServices.store(account)) {
			List<Map<String, Object>> rep = WebServices.rows(db, "select cficususu from mxusucfi where cficodusu = ?",
					Integer.parseInt(account[4]));
			int codRep = rep.isEmpty() ? 0 : ((Number) rep.get(0).get("cficususu")).intValue();
			for (Map<String, Object> row : WebServices.rows(db, sql, codRep, cliente, cliente)) {
				html.append("<tr>");
				for (String column : columns) {
					Object value = row.get(column);
					html.append("<td>").append(value instanceof Number && !column.startsWith("cficod")
							? WebServices.money(value) : String.valueOf(value)).append("</td>");
				}
				html.append("</tr>");
				total += ((Number) row.get(columns[columns.length - 1])).doubleValue();
			}
		}
		html.append("</table><p>Total: ").append(WebServices.money(total)).append("</p></body></html>");
		WebServices.send(ex, 200, "text/html", html.toString());
	}
}
