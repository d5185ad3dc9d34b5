package com.fenmenia.forcavenda;

import com.fenmenia.forcavenda.db.DBManager;

import org.robolectric.RuntimeEnvironment;

/**
 * The local database as a download leaves it on an activated device (tests begin behind the
 * licence check): config row, rep, clients, products, price tables, conditions, packagings, fpg.
 */
final class Seed {

	static DBManager activated() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication()).open();
		db.executeSQL("insert into mxcfgcfi (cfinipcfg, cfiprtcfg, cfindbcfg, cfinomloj, cfinomrep, cfirepcfg, cfiapecfg,"
				+ " cfinuscfg, cfisnhcfg, cficidcfg, cfidsccfg, cfidcpcfg, cficfvcfg, cfitpfcfg, cfiseqped, token)"
				+ " values ('127.0.0.1', '5432', 'forca', 'Loja Exemplo', 'Carlos', 1, 'Exemplo', 'carlos', '123',"
				+ " 'ABC123#1', 5, 2, 'SSS', '1', 100, 'tk')");
		db.executeSQL("insert into mxrepcfi values (1, 2, 'Carlos')");
		db.executeSQL("insert into mxclicfi (cficodcli, cfifancli, cfinomcli, cfiendcli, cfibaicli, cficidcli, cfiestcli,"
				+ " cficepcli, cfiemlcli, cfifoncli, cficoncli, cfifo2cli, cfico2cli, cfiliscli, cficpgcli, cfigeocli, cfine1cli, cfipefcli, cficrscli)"
				+ " values (10, 'Mercado Central', 'Mercado Central Ltda', 'Rua A, 1', 'Centro', 'Campinas', 'SP', '13010-000',"
				+ " 'compras@mercado.example', '1932320000', 'Ana', '', '', 1, 1, '-22.9056#-47.0608', '', 'S', 0),"
				+ " (11, 'Padaria Sol', 'Padaria Sol ME', 'Rua B, 2', 'Vila', 'Campinas', 'SP', '13020-000',"
				+ " '', '1932321111', 'Rui', '1932322222', 'Eva', 2, 2, '', 'BLOQUEADO', 'N', 1)");
		db.executeSQL("insert into mxliscfi (cficodlis, cfideslis, cfiemblis, cfiestlis, cfiprclis, cfipculis, cfipr1lis, cfipr2lis,"
				+ " cfiicmlis, cfidsclis, cfiinalis, cfiqdalis, cfipctlis, cfifablis) values"
				+ " ('000000001', 'ARROZ 5KG', 'UN', 50, 20.5, 15, 21, 22, 18, 10, 'A', 0, 1, 'F1'),"
				+ " ('000000002', 'FEIJAO 1KG', 'KG', 30, 8.9, 6, 9, 9.5, 18, 5, 'A', 3, 3, 'F2')");
		db.executeSQL("insert into mxtprcfi values (1, 'Tabela 1', 0), (2, 'Tabela 2', 0), (4, 'Tabela 4', 0)");
		db.executeSQL("insert into mxprccfi values (4, '000000001', 0, 19.9), (4, '000000002', 0, 8.5)");
		db.executeSQL("insert into mxcpgcfi values (1, 'A VISTA', '0', '1', 0, 0, 'S'), (2, '30/60 DIAS', '30/60', '1.05', 0, 0, 'S')");
		db.executeSQL("insert into mxembcfi values (1, 0), (3, 3)");
		db.executeSQL("create table fpg (codigo text, descricao text)");
		db.executeSQL("insert into fpg values ('1','Dinheiro'), ('2','Cheque'), ('3','Cartão'), ('4','Duplicata'),"
				+ " ('5','Prazo'), ('6','PIX'), ('7','Depósito')");
		return db;
	}
}
