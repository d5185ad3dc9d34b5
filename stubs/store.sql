-- Stand-in for the store's ERP database (stubs/): the tables and columns that the app's remote SQL
-- names, seed data for one store, and csafv_fazerpedido. MXCELCFI (device licences) ships empty.
DROP TABLE IF EXISTS mxcfgcfi, mxcelcfi, mxcamcfi, mxlckcfi, mxusucfi, mxrepcfi, mxrlocfi, mxcodcfi, mxpedcfi,
  mxitecfi, mxatucfi, mxtprcfi, mxprccfi, mxcpgcfi, mxclicfi, mxemlcfi, mxdupcfi, mxembcfi, mxliscfi, mxestcfi,
  mxtescfi, mxffvcfi;

CREATE TABLE mxcfgcfi (cficmpcfg varchar(20) PRIMARY KEY, cfivalcfg varchar(255));
CREATE TABLE mxcelcfi (cfisercel varchar(20), cfisiscel varchar(20), cfiaticel varchar(40), cficidcel varchar(80) DEFAULT '',
  cfivercel varchar(20), cfirepcel integer);
CREATE TABLE mxcamcfi (cfisercam varchar(20), cfisiscam varchar(20), cfiqaacam integer);
CREATE TABLE mxlckcfi (cfipdalck integer);
CREATE TABLE mxusucfi (cficodusu integer PRIMARY KEY, cficususu integer, cfisnhusu varchar(40), cfiaswusu varchar(40),
  cfiparusu varchar(20), cficemusu varchar(80), cfieemusu varchar(80), cfiuemusu varchar(80), cfisemusu varchar(80),
  cfipemusu varchar(10));
CREATE TABLE mxrepcfi (cficodrep integer PRIMARY KEY, cfinomrep varchar(60), cfifcvrep char(1), cfildsrep numeric(8,2),
  cfitpfrep integer);
CREATE TABLE mxrlocfi (cfireprlo integer, cfiorirlo char(1), cficodrlo integer, cfipedrlo integer, cfinljrlo integer,
  cfidatrlo timestamp, cficidrlo varchar(120));
CREATE TABLE mxcodcfi (cficmpcod varchar(20), cfiseqcod integer);
CREATE TABLE mxpedcfi (cficodped integer PRIMARY KEY, cfidteped varchar(10), cfihorped varchar(8), cficliped integer,
  cfifanped varchar(60), cfivalped numeric(14,2), cfiindped numeric(8,2), cficpgped integer, cfinnfped varchar(20),
  cfiob1ped varchar(80), cfiob2ped varchar(80), cfiob3ped varchar(80), cfiob4ped varchar(80), cfiob5ped varchar(80),
  cfistaped varchar(10), cfirepped integer, cfinljped integer, cfidscped numeric(8,2), cfilisped integer,
  cfinclped varchar(80), cfiendped varchar(80), cfibaiped varchar(60), cficidped varchar(60), cfiestped varchar(2),
  cficepped varchar(10), cfioriped char(1), cfidesped varchar(60), cfirefped varchar(20), cfirecped varchar(2),
  cfifedped varchar(2), cfiparped integer, cfinenped varchar(20));
CREATE TABLE mxitecfi (cfipedite integer, cfiproite varchar(20), cfidesite varchar(80), cfiembite varchar(10),
  cfiqtdite numeric(14,4), cfiprcite numeric(14,4), cfiprlite numeric(14,4), cfiacrite numeric(14,4),
  cfidscite numeric(8,2), cfitriite varchar(10), cfiicmite numeric(8,2), cfinljite integer, cfidatite varchar(10),
  cfimaqite varchar(10), cfivenite varchar(10), cfipcuite numeric(14,4), cfifabite varchar(20), cfimacite varchar(120));
CREATE TABLE mxatucfi (cfiarqatu varchar(10), cfirelatu varchar(40), cfidatatu timestamp, cfiopeatu char(1), cfiseqatu integer);
CREATE TABLE mxtprcfi (cficodtpr integer, cfidestpr varchar(40), cfidsctpr numeric(8,2), cfiatvtpr char(1));
CREATE TABLE mxprccfi (cficodprc integer, cfiproprc varchar(20), cfiprcprc numeric(14,4), cfidscprc numeric(8,2));
CREATE TABLE mxcpgcfi (cficodcpg integer, cfidescpg varchar(40), cfiindcpg numeric(8,2), cfimincpg numeric(14,2),
  cfitaccpg numeric(8,2), cficp1cpg integer, cficp2cpg integer, cfiupdcpg integer, cfivfvcpg char(1), cfirefcpg varchar(20));
CREATE TABLE mxclicfi (cficodcli integer PRIMARY KEY, cfifancli varchar(60), cfien1cli varchar(80), cfiba1cli varchar(60),
  cfici1cli varchar(60), cfiuf1cli varchar(2), cfice1cli varchar(10), cfinomcli varchar(80), cfifo1cli varchar(20),
  cfiliscli integer, cficpgcli integer, cfivaccli varchar(10), cfico1cli varchar(40), cfifo2cli varchar(20),
  cfico2cli varchar(40), cfiupdcli integer, cficrscli integer, cfine1cli varchar(20), cfiaticli char(1),
  cfirepcli integer, cfiobscli varchar(255));
CREATE TABLE mxemlcfi (cficodeml integer, cfiarqeml varchar(3), cfitipeml varchar(3), cficoneml varchar(80));
CREATE TABLE mxdupcfi (cficoddup integer, cficpldup varchar(3), cficcldup integer, cfifandup varchar(60), cfidtvdup date,
  cfidtpdup date, cfivaldup numeric(14,2), cfivpgdup numeric(14,2), cfirepdup integer);
CREATE TABLE mxembcfi (cficodemb varchar(10), cfindqemb integer);
CREATE TABLE mxliscfi (cficodlis varchar(20) PRIMARY KEY, cfideslis varchar(80), cfiemblis varchar(10), cfiestlis numeric(14,4) NOT NULL DEFAULT 0,
  cfiprclis numeric(14,4), cfipculis numeric(14,4), cfipr1lis numeric(14,4), cfipr2lis numeric(14,4), cfiicmlis numeric(8,2),
  cfitrilis varchar(10), cfidsclis numeric(8,4), cfids1lis numeric(8,4), cfids2lis numeric(8,4), cfipdalis numeric(8,2),
  cfipd1lis numeric(8,2), cfipd2lis numeric(8,2), cfiqdalis integer, cfiqd1lis integer, cfiqd2lis integer,
  cfipctlis integer, cfifablis varchar(20), cfiupdlis integer, cfiinalis char(1), cfivfvlis char(1), cficfalis integer,
  cfimaqlis varchar(10), cfivenlis varchar(10));
CREATE TABLE mxestcfi (cfiproest varchar(20), cfitesest integer, cfiestest numeric(14,4));
CREATE TABLE mxtescfi (cficodtes integer, cfiafvtes char(1));
CREATE TABLE mxffvcfi (cfitipffv varchar(3), cfirepffv integer, cficreffv integer);

INSERT INTO mxcfgcfi VALUES ('CFISERCFG', '000123'), ('CFIPOPCFG', 'SIM'), ('CFITELCFG', '1932320000'),
  ('CFIEMLCFG', 'loja@loja.example'), ('CFIDSCCFG', '5,00'), ('CFINLJCFG', '1'), ('CFITPFCFG', '0'),
  ('CFICFVCFG', 'SSS'), ('CFIDCPCFG', '2'), ('CFICFG', '2'), ('CFIATRCFG', '0'), ('CFICEPCFG', '13015-000');
INSERT INTO mxcamcfi VALUES ('000123', 'csafv', 0);
INSERT INTO mxlckcfi VALUES (1);
INSERT INTO mxusucfi VALUES (1, 1, '123', 'N', 'N', 'smtp.loja.example', 'vendas@loja.example', 'vendas', 'segredo', '587'),
  (2, 2, '123', 'N', 'N', '', '', '', '', '');
INSERT INTO mxrepcfi VALUES (1, 'CARLOS', 'S', 0, 0), (2, 'DEMONSTRACAO', 'S', 0, 0);
INSERT INTO mxcodcfi VALUES ('CFICODPED', 41);
INSERT INTO mxtprcfi VALUES (1, 'TABELA 1', 0, 'S'), (2, 'TABELA 2', 0, 'S'), (4, 'TABELA ATACADO', 0, 'S'),
  (5, 'TABELA ANTIGA', 0, 'N');
INSERT INTO mxprccfi VALUES (4, '000000001', 19.9, 3), (4, '000000002', 8.5, 0), (5, '000000001', 25, 0);
INSERT INTO mxcpgcfi VALUES (1, 'A VISTA', 0, 0, 0, 0, 0, 1, 'S', 'AV'), (2, '30/60 DIAS', 5, 0, 0, 30, 60, 2, 'S', '3060'),
  (3, '90 DIAS', 10, 0, 0, 90, 0, 3, 'N', '90');
INSERT INTO mxclicfi VALUES
  (10, 'MERCADO CENTRAL', 'RUA A, 1', 'CENTRO', 'CAMPINAS', 'SP', '13010-000', 'MERCADO CENTRAL LTDA', '1932320001',
   1, 1, 'N', 'ANA', '', '', 1, 0, '1', 'S', 1, ''),
  (11, 'PADARIA SOL', 'RUA B, 2', 'VILA NOVA', 'CAMPINAS', 'SP', '13020-000', 'PADARIA SOL ME', '1932321111',
   2, 2, 'N', 'RUI', '1932322222', 'EVA', 2, 1, '2', 'S', 1, '{cfiobscli=LIMITE DE CREDITO EXCEDIDO;}'),
  (12, 'BAR DO ZE', 'RUA C, 3', 'CENTRO', 'CAMPINAS', 'SP', '13015-000', 'JOSE BAR ME', '1932323333',
   4, 1, 'N', 'ZE', '', '', 3, 0, '3', 'S', 1, ''),
  (13, 'LOJA FECHADA', 'RUA D, 4', 'CENTRO', 'CAMPINAS', 'SP', '13010-000', 'LOJA FECHADA ME', '',
   1, 1, 'N', '', '', '', 4, 0, '', 'N', 1, '');
INSERT INTO mxemlcfi VALUES (10, 'CLI', 'PRI', 'compras@mercado.example');
INSERT INTO mxdupcfi VALUES (501, 'A', 12, 'BAR DO ZE', current_date - 30, NULL, 150.00, 0, 1),
  (502, 'A', 10, 'MERCADO CENTRAL', current_date + 20, NULL, 320.50, 0, 1),
  (502, 'B', 10, 'MERCADO CENTRAL', current_date + 50, NULL, 80.00, 0, 1),
  (503, 'A', 10, 'MERCADO CENTRAL', current_date - 60, current_date - 50, 99.00, 99.00, 1);
INSERT INTO mxembcfi VALUES ('UN', 0), ('KG', 3);
INSERT INTO mxliscfi VALUES
  ('000000001', 'ARROZ TIPO 1 5KG', 'UN', 0, 20.456, 15, 21, 22, 18, 'T1', 10, 8, 6, 0, 0, 0, 1, 1, 1, 1, 'FAB1', 1, 'A', 'S', 1, 'N', 'N'),
  ('000000002', 'FEIJAO CARIOCA 1KG', 'KG', 0, 8.9, 6, 9, 9.5, 18, 'T1', 0, 4, 3, 0, 0, 0, 3, 3, 3, 3, 'FAB2', 2, 'A', 'S', 2, 'N', 'N'),
  ('000000003', 'OLEO DE SOJA 900ML', 'UN', 24, 7.5, 5, 7.8, 8, 18, 'T1', 5, 5, 5, 0, 0, 0, 1, 1, 1, 1, 'FAB1', 3, 'I', 'S', 1, 'N', 'N'),
  ('0000004', 'CODIGO CURTO', 'UN', 5, 1, 1, 1, 1, 18, 'T1', 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 'FAB1', 4, 'A', 'S', 1, 'N', 'N');
INSERT INTO mxtescfi VALUES (1, 'S'), (2, 'S'), (3, 'N');
INSERT INTO mxestcfi VALUES ('000000001', 1, 40), ('000000001', 2, 10), ('000000001', 3, 99), ('000000002', 1, 12.5);
INSERT INTO mxpedcfi (cficodped, cfidteped, cficliped, cfifanped, cfivalped, cficpgped, cfistaped, cfirepped, cfioriped)
  VALUES (40, '01/12/2026', 10, 'MERCADO CENTRAL', 204.56, 1, 'Venda', 1, 'M'),
         (42, '02/12/2026', 12, 'BAR DO ZE', 89.00, 2, 'Venda', 1, 'M');
INSERT INTO mxitecfi (cfipedite, cfiproite, cfidesite, cfiembite, cfiqtdite, cfiprcite, cfiprlite)
  VALUES (40, '000000001', 'ARROZ TIPO 1 5KG', 'UN', 10, 20.456, 20.456),
         (42, '000000002', 'FEIJAO CARIOCA 1KG', 'KG', 10, 8.9, 8.9);

-- Runs the batch that the app sends (statements separated by ";") in one transaction: "<OK>", or the
-- error with nothing kept.
CREATE OR REPLACE FUNCTION csafv_fazerpedido(pedidos text, qtdlote integer, pedido integer) RETURNS text AS $$
DECLARE
  comando text;
BEGIN
  FOREACH comando IN ARRAY string_to_array(pedidos, ';') LOOP
    IF trim(comando) <> '' THEN
      EXECUTE comando;
    END IF;
  END LOOP;
  RETURN '<OK>';
EXCEPTION WHEN OTHERS THEN
  RETURN '<ERRO> ' || SQLERRM;
END;
$$ LANGUAGE plpgsql;
